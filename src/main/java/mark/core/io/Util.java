/*
 * Static file and text utilities: decimal formatting into a byte buffer, tokenizing commented
 * text, reading a reader into a string or lines, writing a string or lines to a file, and
 * recursive walking, deletion and replacing renames of files. The reading methods close the reader
 * they are given, and the writing methods replace any existing file contents.
 */
package mark.core.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.Reader;
import java.util.LinkedList;

public abstract class Util
{
	public static final String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * Digits of the one int whose negation overflows, copied as they are.
	 */
	private static final byte[] MIN_INT = Integer.toString(Integer.MIN_VALUE).getBytes();

	/**
	 * Writes v's decimal digits into b from index i and returns the index just past them; b needs
	 * room for up to eleven bytes. For v=-205, i=0: '-' goes to b[0], w counts 3 digits, i jumps
	 * to 4, digits fill backwards as 5, 0, 2 into b[3], b[2], b[1] leaving i at 1, and i+=w
	 * returns 4.
	 */
	public static int writeInt(byte[] b, int i, int v) {
		// Zero needs its own case because the digit loop writes nothing when v is 0.
		if (v == 0) {
			b[i++] = '0';
		}  else if (v == Integer.MIN_VALUE) {
			for(int c : MIN_INT)
				b[i++] = (byte)c;
		} else {
			if (v < 0) {
				v = -v;
				b[i++] = '-';
			}
			int w = 0, u = v;
			while(u != 0) {
				w++;
				u /= 10;
			}
			for (i += w; v != 0; v/=10)
				b[--i] = (byte)('0' + (v % 10));
			i += w;
		}
		return i;
	}

	/**
	 * Reads every line, drops everything from '#' to line end, pads ';' with spaces so it is
	 * always its own token, skips lines left blank and splits the rest on whitespace; "a;b # c"
	 * yields a, ;, b.
	 */
	public static LinkedList<String> tokens(BufferedReader reader) throws Exception {
		LinkedList<String> result = new LinkedList<String>();
		while (true) {
			String line = reader.readLine();
			if(line == null)
				break;
			String replace = line.replaceAll("#.*","");
			String replace2 = replace.replaceAll(";"," ; ");
			String pat = "^\\s*$";
			if(replace2.matches(pat))
				continue;
			String[] tokens = replace2.trim().split("\\s+");
			for(String  token : tokens)
				result.add(token);
		}
		return result;
	}
	
	static public String stringFromReader(Reader reader) throws Exception
	{
	    char[] buf = new char[1024];
	    int r;
	    StringBuilder sb=new StringBuilder();
	    try {
	        while((r=reader.read(buf))!=-1) {
	            sb.append(buf, 0, r);
	        }
	    } finally {
	        reader.close();
	    }
	    return sb.toString();
	}
	
	static public String[] nonemptyLinesFromReader(Reader reader) throws Exception
	{
	    // Leading line breaks are stripped so split cannot yield an empty first element; splitting
	    // on runs of \n and \r drops blank lines, and trailing breaks leave no empty last element,
	    // so "\n\nx\r\n\r\ny\n" gives x and y.
	    String str = stringFromReader(reader).replaceFirst("^[\\n\\r]+", "");
	    if(str.length() == 0)
	        return new String[0];
	    String[] lines = str.split("[\\n\\r]+");
	    return lines;
	}
	
	
	static public void linesToFile(CharSequence[] lines, String filename) 
    throws Exception
    {
        BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
        try {
            for(int k=0; k<lines.length; ++k) {
                bw.append(lines[k]);
                bw.newLine();
            }
        } finally {
            bw.close();
        }
    }

    static public void stringToFile(CharSequence str, String filename) 
       throws Exception
    {
        BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
        try {
            bw.append(str);
        } finally {
            bw.close();
        }
    }
    
    /**
     * Calls filter.accept on pn, where any per-file work happens, and descends only into
     * directories it accepts, so a rejected directory's contents are never offered; a directory
     * whose listing fails is skipped.
     */
    public static void processFilesRecursively(FileFilter filter, File pn) {
        if(filter.accept(pn)) {
            if(pn.isDirectory()) {
                File[] list = pn.listFiles();
                if(list != null)
                    for(File f  : list)
                        processFilesRecursively(filter,f);
            }
        }
    }
    
    // deletes this directory and everything in it
    public static boolean delete(File dir) {
        // Contents go first because File.delete fails on a non-empty directory; the first failure
        // stops the walk and can leave part of the tree already deleted.
        if(dir.isDirectory()) {
            File[] list = dir.listFiles();
            if(list == null)
                return false;
            for(File g : list) {
                boolean worked = delete(g); 
                if(!worked)
                    return false;
            }
        }
        return dir.delete();
    }
    
    // deletes this file if it exists
    public static void deleteIfExists(String fn) throws Exception {
            File f = new File(fn);
            if(f.exists()) {
                if(!delete(f))
                    throw new Exception("Could not delete file: "+fn);
            }
    }
    
    /**
     * Returns true when the file was absent or deleted, and false after printing a warning when
     * deletion fails.
     */
    public static boolean deleteWarningIfExists(String fn)  {
        File f = new File(fn);
        if(f.exists()) {
            if(!delete(f)) {
                System.err.println("Could not delete file: " + fn);
                return false;
            }
            else
                return true;
        }
        else
            return true;
    }
    
    /**
     * Any existing newFn, even a whole directory, is deleted first because renameTo may fail onto
     * an existing target; if the rename still fails, that target is already gone.
     */
    public static void rename(String oldFn, String newFn) throws Exception {
        deleteIfExists(newFn);
        File oldFile = new File(oldFn);
        File newFile = new File(newFn);
        boolean ok = oldFile.renameTo(newFile);
        if(!ok)
            throw new Exception("Could not rename file: "+oldFn);
    }


}
