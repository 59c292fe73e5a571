/*
 * Declares writing an ordered list of variable sets to a PrintWriter.
 */
package mark.reason.struct;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

import mark.reason.core.Var;

public interface EopWriter {

  public void write(List<Set<Var>> rPartition, PrintWriter rWriter);

}
