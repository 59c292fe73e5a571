/*
 * Prints each variable name on its own line and then a lone dot, the format EoReaderSimple reads
 * back.
 */
package mark.reason.struct;

import java.io.PrintWriter;
import java.util.List;

import mark.reason.core.Var;

public enum EoWriterSimple implements EoWriter {

  INSTANCE;

  @Override
  public void write(List<Var> rOrder, PrintWriter rWriter) {
    for (Var var : rOrder) {
      rWriter.println(var.name());
    }
    rWriter.println(".");
  }

}
