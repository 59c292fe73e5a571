/*
 * Declares reading a d-tree whose leaves refer to the given scope list, from a character stream or
 * a file.
 */
package mark.reason.struct;

import java.io.File;
import java.io.Reader;
import java.util.List;

import mark.core.rdag.Dtree;
import mark.reason.core.Scope;

public interface DtReader {

    public Dtree<Scope> read(Reader reader, List<? extends Scope> pots) throws Exception;

    public Dtree<Scope> read(File file, List<? extends Scope> pots) throws Exception;

}
