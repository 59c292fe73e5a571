package mark.core.shell;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.LinkedList;

import mark.core.parse.ParameterParser;
import mark.core.text.Util;
import mark.core.util.Singleton;

/**
 * Enable connecting classes together on the command line
 */
public class CliUtil
{
  /**
   * Parse a term from the string and create the object it describes.
   */
  public static <T> T cli1( String string, Object... params
        ) throws Exception
  {
    return( cli2( new ParameterParser( new StringReader( string ) ).termPlusEof(), params ) );
  }
  //----------------------------------------------------------------------------
  /**
   * Create an object from a parsed term.
   * @param someObject either a class name, or a list whose first element is
   *                   the class name followed by cli parameters
   * @param params additional parameters
   */
  @SuppressWarnings({  "unchecked" })
  public static <T> T cli2( Object someObject, Object... params
        ) throws Exception
  {
    // A null params becomes an empty Object[], so params.getClass() below is Object[].class.
    if( params == null )
      params = new Object[ 0 ];

    String    className  =  null;
    Object[]  cliParams  =  null;

    if( someObject instanceof String ){

      className  =  (String)someObject;
      cliParams  =  new Object[ 0 ];

    } else {

      // Any other term must be a LinkedList. Its first element, the class name, is removed from
      // the caller's list.
      LinkedList llParams  =  (LinkedList)someObject;

      className  =  (String)llParams.removeFirst();
      cliParams  =  llParams.toArray( new Object[ llParams.size() ] );

    }

    Class clazz = Class.forName( className );

    // Only CliObject implementers may be created this way.
    if( ! CliObject.class.isAssignableFrom( clazz ) )
      throw( new Exception( "Class " + clazz.getName() + " must implement " + CliObject.class.getName() ) );

    if( clazz.isEnum() ){

      Object[]  excs  =  clazz.getEnumConstants();

      // An enum value may be omitted only when the enum has exactly one constant.
      if( cliParams.length == 0 ){

        if( excs.length == 1 )
          return( (T) excs[ 0 ] );
        throw( new Exception( "Must specify value name for enumeration!" ) );

      } else if( cliParams.length == 1 ){

        // The name must match the constant's name() exactly, case included.
        for( int i = 0; i < excs.length; i++ )
          if( ( (Enum)excs[ i ] ).name().equals( cliParams[ 0 ] ) )
            return( (T) excs[ i ] );
        throw( new Exception( cliParams[ 0 ] + " is not an enumerated value of " + clazz.getName() ) );

      } else
        throw( new Exception( "Enumeration has too many parameters!" ) );

    } else if( Singleton.class.isAssignableFrom( clazz ) ){

      // Singletons resolve to the public static field INSTANCE, or to the static field named by
      // the single parameter.
      if( cliParams.length == 0 )
        return( (T) clazz.getField( "INSTANCE" ).get( null ) );
      else if( cliParams.length == 1 )
        return( (T) clazz.getField( (String)cliParams[ 0 ] ).get( null ) );
      else
        throw( new Exception( "Singleton class " + className + " cannot accept parameters!" ) );

    } else {

      // create must be declared on clazz itself, not inherited, as create(Object[], Object[])
      // returning Object. It is invoked with no receiver, so it must be static.
      Method creator = clazz.getDeclaredMethod( "create", params.getClass(), cliParams.getClass() );

      if( creator.getReturnType() != Object.class )
        throw( new Exception( "Creation method must return type Object!" ) );

      return( (T) creator.invoke( null, params, cliParams ) );

    }
  }
  //--------------------------------------------------------------------------
  /**
   *
   * @param pcount "number of parameters expected"
   * @param p      "the actual parameters found"
   * @param cpcount      "number of CLI parameters expected"
   * @param cp     "the actual CLI paramters found"
   */
  public static void CheckParameters( int pcount, Object[] p,  int cpcount, Object[] cp
        ) throws Exception
  {
    // -1 disables the check for that group. The message lists only the groups that are checked.
    if( pcount != -1 && pcount != p.length || cpcount != -1 && cpcount != cp.length )
      throw( new Exception( ( pcount  == -1 ? "" : "Expected " + pcount  + " mandated parameters but got " + p.length  + ": " + Util.join( " ", p  ) + "\n" ) +
                            ( cpcount == -1 ? "" : "Expected " + cpcount + " cli parameters but got "      + cp.length + ": " + Util.join( " ", cp ) ) ) );
  }
}
