package mark.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class ReaderInputStream extends InputStream
{
    private Reader fReader;
    private byte[] fBytes = {};
    private int fPos;
    
    public ReaderInputStream(Reader r) {
        fReader = r;
    }
    
    // reads the next byte of the underlying reader's characters, encoded as UTF-8
    @Override
    public int read() throws IOException {
        // Returns -1 at the end of the reader. Bulk reads inherited from InputStream call this
        // once per element. A surrogate pair is encoded as the one character it stands for.
        if (fPos == fBytes.length) {
            int c = fReader.read();
            if (c == -1)
                return -1;
            final StringBuilder sb = new StringBuilder().append((char) c);
            if (Character.isHighSurrogate((char) c) && (c = fReader.read()) != -1)
                sb.append((char) c);
            fBytes = sb.toString().getBytes(StandardCharsets.UTF_8);
            fPos = 0;
        }
        return fBytes[fPos++] & 0xff;
    }

}
