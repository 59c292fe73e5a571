package mark.core.text;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Useful string utility methods.
 *
 */
public class Util {

	// Methods:

	/**
	 * Returns the given integer's string representation, padded with zeros,
	 * and with space for a minus sign in negative numbers.
	 *
	 * @param	theNumber		the number to format the string representation of
	 * @param	theNumberChars	the number of digits in the final result
	 * @return					the padded string representation
	 */

	public static String format (int theNumber, int theNumberChars) {
		// The sign is handled apart from the digits so zeros go between the minus and the number:
		// format(-7, 4) gives "-007", format(7, 4) gives "0007".
		int i = theNumber;
		String result = Integer.toString (theNumber);
		if (theNumber<0) {
			// Drop the minus and reserve one of the characters for it, so only digits are counted
			// when padding.
			result = result.substring (1);
			theNumberChars--;
			}
		// A number with more digits than requested is never cut; repeat gives "" for a zero or
		// negative count, so format(12345, 3) gives "12345".
		result = repeat ("0", theNumberChars-result.length()) + result;
		if (i<0) result = "-" + result;
		return result;
		}

	/**
	 * Returns a string consisting of the first given string repeated a given
	 * number of times.
	 *
	 * @param	theSample		the string to repeat
	 * @param	theNumber		the number of times to repeat the sample
	 * @return					the repeated string
	 */

	public static String repeat (String theSample, int theNumber) {
		StringBuilder result = new StringBuilder ();
		// A zero or negative count yields the empty string.
		for (int i=0; i<theNumber; i++) {
			result.append (theSample);
			}
		return result.toString();
		}

	/**
	 * Returns a string that consists of the first given string padded at the
	 * right with a given character up to the given length.
	 *
	 * @param	theString		the string to be padded
	 * @param	theLength		the final string length
	 * @param	thePadChar		the character to pad with
	 * @return					the string with padding added
	 */

	public static String padRight (String theString, int theLength, char thePadChar) {
		// A string already at or past theLength is returned unchanged, never truncated.
		return theString + repeat (""+thePadChar, theLength-theString.length());
		}

	/**
	 * Returns a string that consists of the first given string padded at the
	 * left with a given character up to the given length.
	 *
	 * @param	theString		the string to be padded
	 * @param	theLength		the final string length
	 * @param	thePadChar		the character to pad with
	 * @return					the string with padding added
	 */



	public static String padLeft (String theString, int theLength, char thePadChar) {
		// As with padRight, a string already at or past theLength gets no padding and is not cut.
		return repeat (""+thePadChar, theLength-theString.length()) + theString;
		}

	/**
	 * Arranges the fields in a string table into neat columns and returns the
	 * result. If the table ends with a newline then it will also be appended to
	 * the result, otherwise result will not end with a newline.
	 *
	 * @param	theTable		the table of values to arrange, where all rows
	 * 							are terminated by newline characters and all
	 * 							columns by the given separator
	 * @param	theFieldSep		the field separator used in the table
	 * @param	theFillChar		the character used to pad the final strings
	 * @param	theGap			the desired number of fill characters
	 * 							between fields
	 */

	public static String alignFields (
			String theTable, String theFieldSep, char theFillChar, int theGap
			) {
		// With no widths every column keeps its natural width, so nothing is wrapped and the null
		// wrap separators are never used.
		return alignFields (theTable, theFieldSep, theFillChar, theGap, null, null, null, null);
		}

	/**
	 * Arranges the fields in a string table into neat columns and returns the
	 * result. If the table ends with a newline then it will also be appended to
	 * the result, otherwise result will not end with a newline. The final
	 * parameters allow wrapping of the final rows.
	 *
	 * @param	theTable		the table of values to arrange, where all rows
	 * 							are terminated by newline characters and all
	 * 							columns by the given separator
	 * @param	theFieldSep		the field separator used in the table
	 * @param	theFillChar		the character used to pad the final strings
	 * @param	theGap			the desired number of fill characters
	 * 							between fields
	 * @param	theColWidths	null, or a set of desired column widths; positive
	 *							values mean the result column exactly fits in the
	 *							column, negative values mean the column
	 *							width formatting will not exceed that limit but
	 *							can be shorter if needed; also note that undue
	 *							shrinkage will be avoided in the case of
	 *							wrapping columns
	 * @param	theWrappableCols null, or a set of boolean values indicating
	 *							whether a colum can be wrapped to an additional
	 *							line if the column exceeds the maximum width
	 * @param	theWrapSep		the separator of parts of a string to be
	 *							wrapped to another line
	 * @param	theWrapSepOut	the string to join the parts of a wrapped string
	 *							with, after splitting with the "theWrapSep"
	 *							parameter
	 */

	public static String alignFields (
			String theTable,
			String theFieldSep,
			char theFillChar,
			int theGap,
			int[] theColWidths,
			boolean[] theWrappableCols,
			String theWrapSep,
			String theWrapSepOut
			) {
		// Split up the table:
		int nbOfRows;
		String[][] table;
		int nbOfCols;

		// Decided before splitting, since split drops the trailing newline; an empty table throws
		// here, having no last character.
		boolean addNewline = (theTable.charAt (theTable.length()-1) == '\n');
		nbOfCols = 0;
		// String.split drops trailing empty strings, so a final newline adds no empty row;
		// theFieldSep is a regular expression.
		nbOfRows = (theTable.split ("\n")).length;
		table = new String[nbOfRows][0];
		for (int row=0; row<table.length; row++) {
			table[row] = ((theTable.split ("\n"))[row]).split (theFieldSep);
			// Trailing empty fields are dropped as well, so rows can be shorter; the widest row
			// sets the column count.
			nbOfCols = Math.max (table[row].length, nbOfCols);
			}

		// Determine desired column widths:

		int[] rawColWidths = new int[nbOfCols];
		for (int r=0; r<table.length; r++) {
			for (int c=0; c<table[r].length; c++) {
				// Natural width of each column: its longest field.
				rawColWidths[c] = Math.max (rawColWidths[c], (table[r][c].length()));
				}
			}

		// Determine actual column widths with wrapping excess:

		int[] actualColWidths = new int[nbOfCols];

		int excessToWrap = 0;  // the total number of excess wrappable characters, if wrapping cols ...
		for (int c=0; c<nbOfCols; c++) {  // every column, with respect to possible wraps ...
			// A missing or zero entry keeps the natural width.
			if (theColWidths == null || c >= theColWidths.length || theColWidths[c] == 0) {
				actualColWidths[c] = rawColWidths[c];
				}
			else if (theColWidths[c] > 0) {
				// A positive entry fixes the width exactly, even below the content width; such
				// fields are then wrapped below.
				actualColWidths[c] = theColWidths[c];
				}
			else {
				// A negative entry is a cap: the column shrinks to its content if narrower, and
				// the unused room is saved for wrappable columns.
				actualColWidths[c] = Math.min (rawColWidths[c], -theColWidths[c]);
				if (actualColWidths[c] < -theColWidths[c]) {
					// Example: cap -10 on a column of natural width 6 saves 4 characters.
					excessToWrap += -theColWidths[c] - actualColWidths[c];
					}
				}
			}

		if (theWrappableCols != null && mark.core.util.Util.numValues (true, theWrappableCols) > 0) {
			boolean foundWrappableExcess = true;
			// Hand out the saved room one character per wrappable, still narrowed column per pass,
			// so it is shared evenly; stop when the room runs out or no column can grow. With 4
			// saved and two such columns each 5 short, each grows by 2.
			while (excessToWrap > 0 && foundWrappableExcess) {  // more full improvements ...
				foundWrappableExcess = false;
				for (int c=0; excessToWrap > 0 && c < theWrappableCols.length; c++) {
					if (theWrappableCols[c] && (actualColWidths[c] < rawColWidths[c])) {
						actualColWidths[c]++;
						excessToWrap--;
						foundWrappableExcess = true;
						}
					}
				}
			}

		// Create the result table:
		StringBuilder result = new StringBuilder ();
		nbOfRows = table.length;
		for (int row=0; row<nbOfRows; row++) {

			// the table[row][col] might wrap to more than one line here ...
			// do find nbOfRowsHere, build strings[col][rowHere], fill all with the fill char, and build col ...

			int nbOfRowsHere = 0;
			String[][] parts = new String[nbOfCols][];

			for (int col=0; col<nbOfCols; col++) {
				// Fields missing from a short row give no lines, but are still padded below so
				// later columns stay aligned.
				if (col >= table[row].length) {
					parts[col] = new String[0];
					}
				else if  (rawColWidths[col] > actualColWidths[col]) {     // wrap ...
					parts[col] = (Util.wrap (table[row][col], actualColWidths[col], theWrapSep, theWrapSepOut)).split ("\n");
					}
				else {
					parts[col] = new String[]{table[row][col]};
					}
				// The row takes as many output lines as its most wrapped field.
				nbOfRowsHere = Math.max (nbOfRowsHere, parts[col].length);
				}

			// now we can print the result:

			for (int rowHere=0; rowHere<nbOfRowsHere; rowHere++) {
				for (int col=0; col<nbOfCols; col++) {
					// Each cell is padded to its column width plus the gap.
					result.append ( padRight (rowHere<parts[col].length ? parts[col][rowHere] : "",
										actualColWidths[col]+theGap,
										theFillChar) );
					}
				result.append ("\n");
				}

			}
		String resultString = result.toString();
		// Only whitespace before a newline is stripped, so a non-whitespace fill char stays at
		// line ends.
		resultString = resultString.replaceAll ("[^\\S\\n]+\\n", "\n");   // clear unnecessary spaces at end
		// Every output line ends with a newline; drop the last one when the input had none.
		if (!addNewline) resultString = resultString.substring (0, resultString.length()-1);
		return resultString;
		}

	/**
	 * Returns the string representation of all elements between (including)
	 * the given start index, and (excluding) the given end index of a small
	 * collection, separated by the given separators.
	 *
	 * @param	theSep			separator to place between the elements
	 *							while joining them for output
	 * @param	theCollection	the collection to format the string of
	 * @param	theFrom			the first element to include
	 * @param	theUpTo			the last element to not include
	 * @return					the formatted string
	 */

	public static String join (String theSep, Collection<?> theCollection,
									int theFrom, int theUpTo) {
		StringBuilder result = new StringBuilder ();
		Iterator<?> it = theCollection.iterator ();

		// skip the elements before the start index:
		for (int i=0; i<theFrom && it.hasNext(); i++) it.next();
		// An empty or reversed range gives ""; a range reaching past the end throws
		// NoSuchElementException from it.next().
		if (theUpTo-theFrom > 0) result.append (it.next());
		// The first element is added before the loop so separators only go between elements: ("-",
		// [a, b, c], 0, 3) gives "a-b-c".
		for (int i=theFrom+1; i<theUpTo; i++) {
			result.append (theSep);
			result.append (it.next());
			}
		return result.toString();
		}

	/**
	 * Returns the string representation of all elements of an array,
	 * separated by the given separator string.
	 *
	 * @param	theSep			separator to place between the elements
	 *							while joining them for output
	 * @param	theArray		the array to format the string of
	 * @param	theFrom			the first element to include
	 * @param	theUpTo			the last element to not include
	 * @return					the formatted string
	 */

	public static <T> String join (String theSep, T[] theArray, int theFrom, int theUpTo) {
		StringBuilder result = new StringBuilder ();

		// The first element goes outside the loop so separators only go between elements; an empty
		// or reversed range gives "".
		if (theUpTo-theFrom > 0) result.append (theArray[theFrom]);
		for (int i=theFrom+1; i<theUpTo; i++) {
			result.append (theSep);
			result.append (theArray[i]);
			}
		return result.toString();
		}

	/**
	 * Returns the string representation of all elements of an array,
	 * separated by the given separator string.
	 *
	 * @param	theSep			separator to place between the elements
	 *							while joining them for output
	 * @param	theArray		the array to format the string of
	 * @param	theFrom			the first element to include
	 * @param	theUpTo			the last element to not include
	 * @return					the formatted string
	 */

	public static String join (String theSep, int[] theArray, int theFrom, int theUpTo) {
		StringBuilder result = new StringBuilder ();

		// join(",", new int[]{1, 2, 3}, 0, 3) gives "1,2,3".
		if (theUpTo-theFrom > 0) result.append (theArray[theFrom]);
		for (int i=theFrom+1; i<theUpTo; i++) {
			result.append (theSep);
			result.append (theArray[i]);
			}
		return result.toString();
		}

	/**
	 * Returns the string representation of all elements of an array,
	 * separated by the given separator string.
	 *
	 * @param	theSep			separator to place between the elements
	 *							while joining them for output
	 * @param	theArray		the array to format the string of
	 * @param	theFrom			the first element to include
	 * @param	theUpTo			the last element to not include
	 * @return					the formatted string
	 */

	public static String join (String theSep, double[] theArray, int theFrom, int theUpTo) {
		StringBuilder result = new StringBuilder ();

		// Values print as Double.toString gives them, so 1 shows as "1.0".
		if (theUpTo-theFrom > 0) result.append (theArray[theFrom]);
		for (int i=theFrom+1; i<theUpTo; i++) {
			result.append (theSep);
			result.append (theArray[i]);
			}
		return result.toString();
		}

	/**
	 * Returns all elements of the small collection, separated by the given
	 * separator string.
	 *
	 * @param	theSep			separator to place between the elements
	 *							while joining them for output
	 * @param	theCollection	the collection to format the string of
	 * @return					the formatted string
	 */

	public static String join (String theSep, Collection<?> theCollection) {
		// Output order is the collection's iterator order.
		return join (theSep, theCollection, 0, theCollection.size());
		}


	/**
	 * Returns all elements of an array, separated by the given
	 * separator string.
	 *
	 * @param	theSep			separator to place between the elements
	 *							while joining them for output
	 * @param	theArray		the array to format the string of
	 * @return					the formatted string
	 */

	public static <T> String join (String theSep, T[] theArray) {
		return join (theSep, theArray, 0, theArray.length);
		}

	/**
	 * Returns all elements of an array, separated by the given
	 * separator string.
	 *
	 * @param	theSep			separator to place between the elements
	 *							while joining them for output
	 * @param	theArray		the array to format the string of
	 * @return					the formatted string
	 */

	public static String join (String theSep, int[] theArray) {
		return join (theSep, theArray, 0, theArray.length);
		}

	/**
	 * Returns all elements of an array, separated by the given
	 * separator string.
	 *
	 * @param	theSep			separator to place between the elements
	 *							while joining them for output
	 * @param	theArray		the array to format the string of
	 * @return					the formatted string
	 */

	public static String join (String theSep, double[] theArray) {
		return join (theSep, theArray, 0, theArray.length);
		}

	/**
	 * Returns a string where all occurences of theForm are replaced by
	 * theFinal in string theWhole.
	 *
	 * @param	theWhole		the string in which all occurrences of theForm
	 *							have to be replaced by theFinal
	 * @param	theForm			the form to replace during output of theWhole
	 * @param	theFinal		the replacement final
	 * @return					the formatted string
	 */

	public static String replace (String theWhole, String theForm, String theFinal) {
		String result;
		int i, from;

		result = theWhole;
		from = 0;
		// theForm is matched literally, not as a regular expression.
		while ((i=result.indexOf (theForm, from)) != -1) {
			result = result.substring (0, i) + theFinal + result.substring (i + theForm.length());
			// The search resumes after the inserted text, so a replacement containing theForm is
			// not rescanned: replacing "a" by "aa" in "aa" gives "aaaa".
			from = i + theFinal.length();
			}
		return result;
		}

	/**
	 * Returns an enter separated string with max line length set by the
	 * "theMaxLength" parameter. You can specify the "theWrapSep"
	 * string to be the separator of parts that are to be put on separate lines.
	 * "theWrapSepOut" allows to specify the separator text that is
	 * put between parts on the same line.
	 *
	 * @param	theString		the string to format the string of, possibly
	 *							containing enters
	 * @param	theMaxLength	the maximum length of each line
	 * @param	theWrapSep		the separator that allows to split up parts
	 * 							that can be put on separate lines
	 * @param	theWrapSepOut	the separation string put between parts on
	 *							the same line
	 * @return					the wrapped string
	 */

	public static String wrap (
			String theString,
			int theMaxLength,
			String theWrapSep,
			String theWrapSepOut
			) {
		StringBuilder buffer;
		String[] words;
		int n;
		int length, l;
		
		// theWrapSep is a regular expression here and in split below.
		Pattern p = Pattern.compile ("^(" + theWrapSep + ")+");
		Matcher m = p.matcher (theString);
		String prefix = "";
		// Leading separators are removed before splitting, which would otherwise give an empty
		// first word, then put back on the first word so leading indentation survives.
		if (m.find()) {
			prefix = m.group();
			}
		words = (m.replaceAll ("")).split (theWrapSep);
		words [0] = prefix + words [0];

		// Put words in lines from "length" to "n":

		length = 0;
		buffer = new StringBuilder ();
		// Example: words "aa", "bb", "cc" with max 5 and separator " " give "aa bb\ncc"; no
		// newline follows the last line.
		for (n=0; n<words.length; n++) {

			// The output separator counts only when the line already holds a word.
			l = words[n].length() + ((length==0)?0:theWrapSepOut.length());
			if (length + l <= theMaxLength) {
				if (length > 0) buffer.append (theWrapSepOut);
				buffer.append (words[n]);
				length += l;
				}
			else if (length == 0) {

				// Line is too long for a single word, break it up in
				// many words of appropriate length:

				buffer.append (words[n].substring (0, theMaxLength));
				// A word longer than a whole line is cut at theMaxLength, and n-- retries the rest
				// on the next line.
				words[n] = words[n].substring (theMaxLength);
				buffer.append ('\n');
				length = 0;
				n--;
				}
			else {

				// End of line reached, continue with this word on the next line:

				buffer.append ('\n');
				length = 0;
				// Retry the same word on a fresh line.
				n--;
				}
			}

		return buffer.toString();
		}


  public static String recursiveToString(Object o, String theSep) {
    try {
    // Collections become arrays so one path handles both; nesting gives nested parentheses: a list
    // holding [1, 2] and 3, joined by ",", gives "((1,2),3)".
    if (o instanceof Collection) {
      Collection<?>c = (Collection<?>) o;
      Object[]a = c.toArray();
      o = a;
    }
    Class<?> theClass = o.getClass();
    if (theClass.isArray()) {
      // Array.get boxes primitive elements, so primitive arrays work too.
      int len = Array.getLength(o);
      String[] vararg = new String[len];
      for (int i = 0; i < len; i++) {
        vararg[i] = recursiveToString(Array.get(o, i), theSep);
      }
      return "(" + join(theSep, vararg) + ")";
    } else {
      return o.toString();
    }
    }
    catch (Exception e) {
      // Any failure, such as a null element, is printed and yields "" for that element only, so
      // the enclosing string is still built.
      System.out.println("Got an unexpected error in recursiveToString ()");
      System.out.println(e);
      e.printStackTrace(System.err);
    }
    return "";
  }


public static String genericToString(Object obj) {
   
   // Only fields declared on the runtime class are listed, static ones included; inherited fields
   // are not, and the superclass appears only in its Class.toString form.
   Class<?> cl = obj.getClass();
   String result = cl.getName() + "[";
  
   Class<?> cl2 = cl.getSuperclass();
   if (cl2 != null && !cl2.equals(Object.class))
      result += cl2 + ",";
  
   Field[] fields = cl.getDeclaredFields();
   try {
   // If access cannot be granted the error is ignored; reading such a field then shows "???".
   AccessibleObject.setAccessible(fields, true);
   }
   catch (RuntimeException e) {}
   for (int i=0; i<fields.length; i++) {
      Field f = fields[i];
      result += f.getName() + "=";
      try {
         Object val = f.get(obj);
         result += String.valueOf(val);
      }
      catch (IllegalAccessException e) {
         result += "???";
      }
      if (i<fields.length-1)
         result+=",";
      else
         result+="]";
   }
   if (fields.length == 0)
      result += "]";
   return result;
}


}
