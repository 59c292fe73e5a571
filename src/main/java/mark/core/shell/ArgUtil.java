/*
 * Static helpers that pull common groups of switches out of an ArgHelper and return ready objects:
 * a seeded Random, a FileFilter, and a list of files. Each usage method builds the same switch
 * names as its matching extract method, optionally prefixed, so help text and parsing agree.
 * checkNumMatches checks how many switches of a group were given and reports through helper.error.
 * executeMain runs another class's static main with System streams redirected, then restores them.
 */
package mark.core.shell;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Random;

import mark.core.io.NamePatternFileFilter;
import mark.core.io.NegatedFileFilter;
import mark.core.util.Util;

/**
 * Provide convenient routines for extraction of standard combinations
 * of parameters from a group of args. Generally intended as a
 * support mechanism for ArgHelper, but can also be useful for
 * specifying which type of, say, FileFilter to create without
 * restricting options.
 */
public abstract class ArgUtil
{
  /**
   * If many methods add a prefix to their arguments, then add it to
   * all the default values
   * @param vals arguments such as "-files"; become e.g. "-prefixFiles"
   */
  private static void addPrefix( String prefix, String[] vals
        )
  {
    // Keeps the leading character, inserts the prefix and capitalizes the old second character, so
    // prefix "out" turns "-files" into "-outFiles"; a null or empty prefix leaves names unchanged,
    // and each name needs at least two characters.
    if( prefix != null && prefix.length() > 0 )
      for( int i = 0; i < vals.length; i++ )
        vals[ i ] = vals[ i ].charAt( 0 ) + prefix +
          Character.toUpperCase( vals[ i ].charAt( 1 ) ) + vals[ i ].substring( 2 );
  }
  //--------------------------------------------------------------------------
  /**
   * @param val true values describe switches which might be part of the item
   *             to specify. Only 0 or one value can be used.
   */
  public static boolean checkNumMatches( ArgHelper helper, boolean required, String noun, String prefix, boolean... val
        ) throws Exception
  {
    int num = Util.numValues( true, val );

    // Fails when a required group has no switch or any group has two or more; for example
    // required=false with two switches reports "Must supply zero or one ...". helper.error always
    // throws, so the return below only runs on valid input.
    if( required && num != 1 || num != 0 && num != 1 )
      helper.error( "Must supply " + ( required ? "exactly " : "zero or " ) + "one " +
                    ( ( prefix == null || prefix.length() == 0 ) ? "" : prefix + " " ) + noun + " definition." );

    return( num == 1 );
  }
  //--------------------------------------------------------------------------
  public static String randUsage( String prefix
        )
  {
    return( prefix + " <seed>" );
  }
  //--------------------------------------------------------------------------
  public static Random extractRand( ArgHelper helper, String prefix, boolean mandatory, PrintStream out
        ) throws Exception
  {
    String  str   =  helper.extractMatchedPlusOne( prefix, mandatory );
    // Without the switch the seed comes from the clock; printing it lets a run be repeated by
    // passing that seed back.
    long    seed  =  str == null ? System.currentTimeMillis() : Long.parseLong( str );

    if( out != null )
      out.println( "Seed : " + seed );

    return( new Random( seed ) );
  }
  //--------------------------------------------------------------------------
  public static String fileFilterUsage( String prefix
        )
  {
    String[] vals = new String[]{ "-include", "-exclude", "-filter" };
    addPrefix( prefix, vals );
    return( "(" + vals[ 0 ] + " <includeString> |\n " +
            vals[ 1 ] + " <excludeString> |\n " +
            vals[ 2 ] + " <filter>)" );
  }
  //--------------------------------------------------------------------------
  public static FileFilter extractFileFilter( ArgHelper helper, boolean demandOne, String prefix
        ) throws Exception
  {
    // These names must stay the same as in fileFilterUsage so the printed usage matches what is
    // parsed.
    String[] vals = new String[]{ "-include", "-exclude", "-filter" };
    addPrefix( prefix, vals );
    // All three switches are removed from the helper before counting, so a second filter switch is
    // caught by checkNumMatches and not left behind as a stray argument.
    String include =  helper.extractMatchedPlusOne( vals[ 0 ], false );
    String exclude =  helper.extractMatchedPlusOne( vals[ 1 ], false );
    String filter  =  helper.extractMatchedPlusOne( vals[ 2 ], false );

    boolean hasVal[] = new boolean[]{ include != null, exclude != null, filter != null };

    checkNumMatches( helper, demandOne, "filter", prefix, hasVal );
    // By now at most one switch is set, so the first non-null one decides; a -filter value is a
    // class name built through its no-argument constructor and cast to FileFilter, and null
    // results when no switch was given and none was demanded.
    return( include != null ? new NamePatternFileFilter( include ) :
            exclude != null ? new NegatedFileFilter( new NamePatternFileFilter( exclude ) ) :
            filter  != null ? (FileFilter)Class.forName( filter ).getDeclaredConstructor().newInstance() :
                              null );
  }
  //--------------------------------------------------------------------------
  public static String fileSetUsage( String prefix
        )
  {
    String[] vals = new String[]{ "-files", "-from" };
    addPrefix( prefix, vals );
    return( "(" + vals[ 0 ] + " <fileList> | " +
            vals[ 1 ] + " < file>)" );
  }
  //--------------------------------------------------------------------------
  public static ArrayList<File> extractFileSet( ArgHelper helper, boolean demandOne, String prefix, final FileFilter ff
        ) throws Exception
  {
    String[] keys = new String[]{ "-files", "-from" };
    addPrefix( prefix, keys );
    // A -files value is a comma-separated list with no spaces, such as "a,b,c".
    String[] files = helper.extractMatchedPlusMany( keys[ 0 ], false );
    String from    = helper.extractMatchedPlusOne(  keys[ 1 ], false );

    checkNumMatches( helper, demandOne, "file set", prefix, files != null, from != null );

    // The -from file's whole text replaces the list and is split at every whitespace character.
    if( from != null )
      files = mark.core.io.Util.stringFromReader( new BufferedReader( new FileReader( from ) ) ).split( "\\s" );
    if( files == null )
      return( null );

    final ArrayList<File> result = new ArrayList<File>();

    // hidden entries are skipped entirely; accepted regular files are collected
    for( int i = 0; i < files.length; i++ )
      mark.core.io.Util.processFilesRecursively( new FileFilter(){ public boolean accept( File f ){
          if( f.getName().startsWith( "." ) )
            return( false );
          if( f.isFile() && ff.accept( f ) )
            result.add( f );
          // Answers true for every other entry, including directories, while adding only regular
          // files that the caller's filter accepts.
          return( true );
        } }, new File( files[ i ] ) );

    // An empty result is reported as null, the same as when no file set was given.
    return( result.isEmpty() ? null : result );
  }
  //--------------------------------------------------------------------------
  public static void executeMain( Class mainClass, String[] args, InputStream ain, OutputStream aout, OutputStream aerr
        ) throws Exception
  {
    // Looks up main by the String[] parameter type; it must be static because it is invoked with a
    // null receiver.
    Method main = mainClass.getMethod( "main", args.getClass() );
    if( !Modifier.isStatic( main.getModifiers() ) )
      throw( new Exception( "main is not static!" ) );

    // The original streams are saved so the finally block can put them back.
    InputStream  in     =  System.in;
    PrintStream  out    =  System.out;
    PrintStream  err    =  System.err;

    if( ain  != null )  System.setIn(   new BufferedInputStream(     ain ) );
    // Output is buffered; the close in the finally block flushes it into aout, and that close also
    // closes aout.
    if( aout != null )  System.setOut(  new PrintStream( new BufferedOutputStream( aout ) ) );
    if( aerr != null )  System.setErr(  new PrintStream( new BufferedOutputStream( aerr ) ) );

    try
    {
      // The args array is wrapped in Object[] so that it reaches main as one String[] argument and
      // is not spread out as separate parameters.
      main.invoke( null, new Object[]{ args } );
    }
    finally
    {
      // Runs even if main throws, so the replaced streams are closed and the originals always come
      // back; closing System.in here also closes ain.
      if( ain  != null )  {  System.in.close();   System.setIn( in );    }
      if( aout != null )  {  System.out.close();  System.setOut( out );  }
      if( aerr != null )  {  System.err.close();  System.setErr( err );  }
    }
  }
}
