package mark.core.shell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import mark.core.io.Util;

/**
 *  A nested map of parameters, kept under short and long keys in insertion
 *  order; duplicate keys are rejected
 */
public class Info
{
  private static final Pattern EQUAL_OR_SPACE = Pattern.compile( "\\s|=" );
  /**
   * Each HashMap has a companion list that keeps key insertion order, which HashMap does not.
   */
  private HashMap<String, Object>   fShortKeyToValue   =  new HashMap<String, Object>();
  private ArrayList<String>         fShortKeys         =  new ArrayList<String>();
  private HashMap<String, Object>   fLongKeyToValue    =  new HashMap<String, Object>();
  private ArrayList<String>         fLongKeys          =  new ArrayList<String>();
  //--------------------------------------------------------------------------
  /**
   * As the new data is 'simple' (non-Info), adds it into the existing map;
   * as the new data is more complex (Info), does a recursive call
   */
  private void flatten( String prefix, ArrayList<String> shortKeysInOrder, Map<String, Object> result
        )
  {
    // Nested keys are joined with "-". For example, key "a" holding an Info with b=1 flattens to
    // "a-b"=1, at any depth.
    for( String key : fShortKeys ){
      Object value = fShortKeyToValue.get( key );
      if( value instanceof Info )
        ( (Info) value ).flatten( prefix + key + "-", shortKeysInOrder, result );
      else {
        if( shortKeysInOrder != null )
          shortKeysInOrder.add( prefix + key );
        result.put( prefix + key, value );
      }
    }
  }
  //--------------------------------------------------------------------------
  /**
   * Stores a value, which may be something 'simple' or a nested Info
   * structure. Because shortDesc() output is meant to be parsed downstream,
   * whitespace/equal symbols must not be present in keys or simple values.
   * @param id - must be unique
   * @param value - may be any Object, or Info if nesting
   */
  public void addShort( String id, Object value
        ) throws Exception
  {
    if( fShortKeyToValue.keySet().contains( id ) )
      throw( new Exception( "Short key " + id + " already exists!" ) );
    if( EQUAL_OR_SPACE.matcher( id ).find() )
      throw( new Exception( "Key \"" + id + "\" contains space or \"=\"!" ) );
    if( !( value instanceof Info ) && EQUAL_OR_SPACE.matcher( value.toString() ).find() )
      throw( new Exception( "Value \"" + value + "\" contains space or \"=\"!" ) );

    // All checks come before anything is stored, so a rejected key leaves this Info unchanged.
    fShortKeys.add(      id );
    fShortKeyToValue.put(   id, value );
  }
  //--------------------------------------------------------------------------
  public void addLong( String id, Object value
        ) throws Exception
  {
    // Long keys and values are not checked for spaces or "=", since they appear only in longDesc.
    if( fLongKeyToValue.keySet().contains( id ) )
      throw( new Exception( "Long key " + id + " already exists!" ) );

    fLongKeys.add(      id );
    fLongKeyToValue.put(   id, value );
  }
  //--------------------------------------------------------------------------
  public void add( String idShort, String idLong, Object value
        ) throws Exception
  {
    addShort( idShort, value );
    addLong( idLong, value );
  }
  //--------------------------------------------------------------------------
  public void addAll( Info info
        ) throws Exception
  {
    for( String key : info.fShortKeys )
      addShort( key, info.fShortKeyToValue.get( key ) );
    for( String key : info.fLongKeys )
      addLong( key, info.fLongKeyToValue.get( key ) );
  }
  //--------------------------------------------------------------------------
  /**
   * @return for each entry YourKey : YourValue - one per line
   */
  public String longDesc( String depth
        )
  {
    if( depth == null )
      depth = "";

    StringBuilder sb = new StringBuilder();
    for( String key : fLongKeys ){
      // A nested Info starts on the next line, indented two more spaces than its key.
      sb.append( depth ).append( key ).append( " :" );
      Object val = fLongKeyToValue.get( key );
      if( val instanceof Info )
        sb.append( Util.NEWLINE ).append( ( (Info)val ).longDesc( depth + "  " ) );
      else
        sb.append( " " ).append( val ).append( Util.NEWLINE );
    }
    return( sb.toString() );
  }
  //--------------------------------------------------------------------------
  /**
   * @return as NestedElement2-YourAlias=YourValue where nesting is possible;
   *         this produces a slightly abbreviated output, but supports lineage.
   */
  public String shortDesc(
        ) throws Exception
  {
    HashMap<String,Object> result = new HashMap<String, Object>();
    ArrayList<String>      order  = new ArrayList<String>();

    flatten( "", order, result );

    StringBuilder  sb   =  new StringBuilder();
    // Entries are space-separated in flatten order, for example "x=1 a-b=2".
    for( int i = 0; i < order.size(); i++ ){
      String id  = order.get( i );
      if( i != 0 )
        sb.append( " " );
      sb.append( id );
      String value = result.get( id ).toString();
      sb.append( "=" ).append( value );
    }

    return( sb.toString() );
  }
  //--------------------------------------------------------------------------
  public HashMap<String, Object> shortMap(
        )
  {
    HashMap<String,Object> result = new HashMap<String, Object>();

    flatten( "", null, result );

    return( result );
  }
  //--------------------------------------------------------------------------
  /**
   * @return - one line per short key: alias=YourKey followed by the short
   *           description of that key's nested Info
   */
  public String shortDesc(
          String alias
        ) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for( String key : fShortKeys ){
      Info altered = new Info();
      // The alias entry goes first, so each line begins alias=key. Every short value must be an
      // Info, and the alias must not repeat a nested key, or addShort throws.
      altered.addShort( alias, key );
      altered.addAll( (Info) fShortKeyToValue.get( key ) );
      sb.append( altered.shortDesc() ).append( '\n' );
    }
    return( sb.toString() );
  }
  //--------------------------------------------------------------------------
  /**
   * Parse whitespace-separated key=value pairs, as produced by shortDesc(),
   * into a flat Info.
   */
  public static Info undoShortDesc( String raw
        ) throws Exception
  {
    Info i = new Info();
    // The first replaceFirst keeps the text before the first "=" as the key. The greedy second one
    // keeps the text after the last "=" as the value. Values come back as Strings, and flattened
    // names such as "a-b" stay flat keys rather than nested Info.
    String[] vals = raw.split( "\\s+" );
    for( int j = 0; j < vals.length; j++ )
      if( vals[ j ].length() > 0 )
        i.addShort( vals[ j ].replaceFirst( "=.*", "" ), vals[ j ].replaceFirst( ".*=", "" ) );
    return( i );
  }
  //--------------------------------------------------------------------------
  /**
   * @return non-elegant debugging output
   */
  @Override
  public String toString(
        )
  {
    // Shows only the top-level short map.
    return( fShortKeyToValue.toString() );
  }
}
