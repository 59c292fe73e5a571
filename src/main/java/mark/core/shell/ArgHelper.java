package mark.core.shell;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Help process command line args. Arguments are extracted by name or by
 * position, and any error is reported together with the accumulated usage
 * text.
 */
public class ArgHelper
{
  private String            fName  = null,  fUsage = null;
  private LinkedList<String> fArgs = null;
  //--------------------------------------------------------------------------
  private Iterator<String> extract     ( String matchMe
        )
  {
    // Removes only the first entry equal to matchMe and returns the iterator just past it, so the
    // caller can take the following entry as that switch's value. Returns null when no entry
    // matches.
    Iterator<String> iter = fArgs.iterator();
    while( iter.hasNext() )
      if( matchMe.equals( iter.next() ) ){
        // Removing before returning leaves iter.next() yielding the entry that followed the match.
        iter.remove();
        return( iter );
      }
    return( null );
  }
  //--------------------------------------------------------------------------
  private Iterator<String> extractRequired( String matchMe
        ) throws Exception
  {
    Iterator<String> iter = extract( matchMe );
    // error() always throws, so this method never returns null.
    if( iter == null )
      error( "Argument " + matchMe + " required." );
    return( iter );
  }


  /**
   * Constructor.
   * @param args - usually directly from the command line
   * @param name - generally, something like a class's name
   */
  public ArgHelper( String[] args, String name
        )
  {
    fName = name;
    fUsage = "";
    reset( args );
  }
  //--------------------------------------------------------------------------
  /**
   * Constructor.
   * @param args - usually directly from the command line
   * @param clazz - class whose name is included in the error message upon failure
   */
  public ArgHelper( String[] args, Class clazz
        )
  {
    this( args, "java " + clazz.getName() );
  }
  //--------------------------------------------------------------------------
  /**
   * Allows for re-initializing argument lists (useful when different
   * operations with numerous variables per operation are important)
   */
  public void reset( String[] args
        )
  {
    // Starts a fresh list, so entries left over from earlier args are dropped.
    fArgs = new LinkedList<String>();
    for( String s : args )
      fArgs.add( s );
  }
  //--------------------------------------------------------------------------
  /**
   * Allow one to give additional parameters if desired
   */
  public void add( String... args
        )
  {
    for( String s : args )
      fArgs.add( s );
  }
  //--------------------------------------------------------------------------
  /**
   * Describe and augment a mandatory/optional element of the 'usage' string.
   * The object will print this as part of an error message.
   * @param demandUpCaseOrNotBracketed === print mandatory/optional element
   */
  public void augmentUsage( String blockOfText, boolean demandUpCaseOrNotBracketed
        )
  {
    // Mandatory text is indented two spaces. Optional text is wrapped in brackets, and its
    // continuation lines get one extra space so they line up after the "[". For example, optional
    // "-a x\n-b" becomes "  [-a x\n   -b]". Entries are separated by newlines, with none before
    // the first.
    fUsage += ( fUsage.equals( "" ) ? "" : "\n" ) +
              ( demandUpCaseOrNotBracketed ? "  " : "  [" ) +
              blockOfText.replaceAll( "\n", demandUpCaseOrNotBracketed ? "\n  " : "\n   " ) +
              ( demandUpCaseOrNotBracketed ? "" : "]" );
  }
  //--------------------------------------------------------------------------
  public String name()
  {
    return( fName );
  }
  //--------------------------------------------------------------------------
  /**
   * Obtain the complete help message, which details usage. Commonly used when
   * printing the full help.
   */
  public String usage()
  {
    return( fUsage );
  }
  //--------------------------------------------------------------------------
  /* Throw an 'official' exception.
   * @param message includes information on exactly what went wrong
   */
  public void error( String message
        ) throws Exception
  {
    // The message carries the name, then the whole usage text, then the specific complaint.
    throw( new Exception( "\nusage - " + fName + "\n" + fUsage + "\n" + message + "\n" ) );
  }
  //--------------------------------------------------------------------------
  /**
   * Has all matches already been extracted?
   */
  public boolean isEmpty()
  {
    return( size() == 0 );
  }
  //--------------------------------------------------------------------------
  /**
   * Gives the current number of unextracted entries which were originally
   * provided by the constructor
   */
  public int size()
  {
    return( fArgs.size() );
  }
  //--------------------------------------------------------------------------
  /**
   * An indicator that a particular parameter is illegal. Generally used like
   * <pre><code>
   *   helper.verifyNoMatch( "-folder" );
   *   helper.verifyNoMatch( "-f" );
   * </code></pre>
   * @param matchMe the string to verify is not present
   */
  public void verifyNoMatch( String matchMe
        ) throws Exception
  {
    if( extract( matchMe ) != null )
      error( "Argument " + matchMe + " is not legal." );
  }
  //--------------------------------------------------------------------------
  /**
   * Extract the first remaining parameter, verify it exists if necessary,
   * and return it.
   * @param demandParameter if set to false, returns null when no parameters
   *                        remain; otherwise an error is reported
   */
  public String extractFirst( boolean demandParameter
        ) throws Exception
  {
    if( isEmpty() ){
      if( !demandParameter )
        return( null );
      // error() throws, so removeFirst is only reached with at least one entry left.
      error( "Argument required." );
    }
    return( fArgs.removeFirst() );
  }
  //----------------------------------------------------------------------------
  /**
   * Extract all remaining parameters.
   * @param demandParameter currently unused
   */
  public String[] extractAll( boolean demandParameter
        ) throws Exception
  {
    String[] curr = fArgs.toArray( new String[ fArgs.size() ] );
    fArgs.clear();
    return( curr );
  }
  //----------------------------------------------------------------------------
  /**
   * Extract something like -debug == true
   * @param alias - usually, something like "-debug"
   * @return true iff found;
   */
  public boolean extractMatched( String alias
        )
  {
    boolean match = false;

    // Removes every occurrence, so a repeated flag still yields true and leaves no copies behind
    // for verifyEmpty.
    while( extract( alias ) != null )
      match = true;

    return( match );
  }
  //----------------------------------------------------------------------------
  /**
   * Extract something like -Xmx 99G
   * @param alias - the switch to look for
   * @return param for first encounter
   */
  public String extractMatchedPlusOne( String alias, boolean mandatory
        ) throws Exception
  {
    Iterator<String> iter = mandatory ? extractRequired( alias ) : extract( alias );

    if( iter == null )
      return( null );
    // The switch was the last entry. It has already been removed when the error is thrown.
    if( !iter.hasNext() )
      error( "Argument " + alias + " requires a parameter." );

    String curr = iter.next();
    // The value is removed too, so later positional extraction cannot pick it up.
    iter.remove();
    return( curr );
  }
  //----------------------------------------------------------------------------
  /**
   * Allow for file sets such as -in file1,file2,file3 (without space!)
   * @param alias - the switch for the files such as "-in"
   */
  public String[] extractMatchedPlusMany( String alias, boolean mandatory
        ) throws Exception
  {
    String str = extractMatchedPlusOne( alias, mandatory );
    // "a,b,,c" gives {"a","b","","c"}. Trailing empty strings are dropped by String.split, so
    // "a,b," gives {"a","b"}.
    return( str == null ? null : str.split( "," ) );
  }
  //----------------------------------------------------------------------------
  /**
   * Verify no parameters remain; all parameters must be extracted
   */
  public void verifyEmpty() throws Exception
  {
    if( !isEmpty() )
      error( "Too many arguments." );
  }
  //----------------------------------------------------------------------------
  /**
   * Verify at least one parameter remains; at least one parameter must not be
   * extracted
   */
  public void verifyNotEmpty() throws Exception
  {
    if( fArgs.isEmpty() )
      error( "Must specify argument." );
  }
}
