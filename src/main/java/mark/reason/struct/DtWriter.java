/*
 * Declares writing a d-tree over the given scopes as text to a print writer.
 */
package mark.reason.struct;

import java.io.PrintWriter;
import java.util.List;

import mark.core.rdag.Dtree;
import mark.reason.core.Scope;

public interface DtWriter {

    public void write(Dtree<? extends Scope> dtree, List<? extends Scope> scopes, PrintWriter writer) throws Exception;

}
