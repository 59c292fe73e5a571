package mark.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class ReaderInputStream extends InputStream
{
    private Reader fReader;
    
    public ReaderInputStream(Reader r) {
        fReader = r;
    }
    
    // reads a single character from the underlying reader
    @Override
    public int read() throws IOException {
        // Returns -1 at the end of the reader. Bulk reads inherited from InputStream call this
        // once per element.
        int c = fReader.read();
        return c;
    }

}
