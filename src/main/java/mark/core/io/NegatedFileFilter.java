/*
 * Accepts exactly the files the wrapped filter rejects, asking that filter once per file.
 */
package mark.core.io;

import java.io.File;
import java.io.FileFilter;

public class NegatedFileFilter implements FileFilter
{
    private FileFilter fPositive;
    
    public NegatedFileFilter(FileFilter pos) {
        fPositive = pos;
    }

    public boolean accept(File pathname) {
        boolean result = ! fPositive.accept(pathname);
        return result;
    }

}
