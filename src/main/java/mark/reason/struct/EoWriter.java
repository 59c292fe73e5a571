/*
 * Declares writing a variable order as text to a PrintWriter.
 */
package mark.reason.struct;

import java.io.PrintWriter;
import java.util.List;

import mark.reason.core.Var;

public interface EoWriter {

  public void write(List<Var> rOrder, PrintWriter rWriter);

}
