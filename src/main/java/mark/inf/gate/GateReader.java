/*
 * Builds a circuit's gate set from a character stream or a file.
 */
package mark.inf.gate;

import java.io.File;
import java.io.Reader;
import java.util.HashSet;

public interface GateReader
{
  public HashSet<Gate> read(Reader in) throws Exception;
  public HashSet<Gate> read(File file) throws Exception;
}
