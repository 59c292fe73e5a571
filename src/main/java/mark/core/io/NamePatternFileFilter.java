/*
 * Accepts a file when the regular expression finds a match anywhere in its canonical path, with
 * separators turned into '/' so one pattern fits every platform; failing to resolve the path
 * rejects the file.
 */
package mark.core.io;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class NamePatternFileFilter implements FileFilter
{
    private Pattern fPattern;

    public NamePatternFileFilter(String namePattern) {
        fPattern = Pattern.compile(namePattern);
    }

    public boolean accept(File pathname) {
        try {
            String canon = pathname.getCanonicalPath().replace(File.separatorChar, '/');
            return fPattern.matcher(canon).find();
        } catch (Exception x) {
            return false;
        }
    }

}
