package mark.reason.struct;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mark.core.rdag.Dtree;
import mark.core.rdag.Node;
import mark.core.util.UtilMap;
import mark.reason.core.Scope;

public enum DtWriterC2d implements DtWriter {

    INSTANCE;

    /**
     * Print the dtree in a format consistent with C2D. The id's are the order of the given scopes.
     *
     * @param dst
     * @param scopes
     * @param pw
     * @throws Exception
     */
    @Override
    public void write(Dtree<? extends Scope> dst, List<? extends Scope> scopes, PrintWriter pw) throws Exception {
        // Leaf ids follow the fully sorted order of the scopes
        ArrayList ordNodes = dst.childrenBeforeParents();
        ArrayList ordScopes = Scope.sortFully(scopes);
        // Children-before-parents order gives each "I" line only smaller indices and puts the root
        // last, which is the layout DtReaderC2d reads back.
        HashMap iNodeToIdx = UtilMap.indexMap(ordNodes);
        HashMap iPotToIdx = UtilMap.indexMap(ordScopes);
        // The node count is the second token, as the reader expects.
        pw.println("dtree " + ordNodes.size());
        for (int n = 0; n < ordNodes.size(); n++) {
            Dtree<? extends Scope> iDt = (Dtree<? extends Scope>)ordNodes.get(n);
            // Only the first two children are written, so internal nodes are taken to be binary.
            if (iDt.isInternal()) {
                Node iLeft = iDt.nthChild(0);
                Node iRight = iDt.nthChild(1);
                pw.println("I " + iNodeToIdx.get(iLeft) + " " + iNodeToIdx.get(iRight));
            }
            else
                pw.println("L " + iPotToIdx.get(iDt.fObject));
        }
    }

}
