package mark.reason.struct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.core.rdag.Dtree;
import mark.reason.core.Scope;

public enum DtReaderC2d implements DtReader {

    INSTANCE;

    /**
     * Read a dtree lines. The variable id's in the dtree must match scope ordering.
     *
     * @param reader
     * @param pots
     * @return dst
     * @throws Exception
     */
    @Override
    public Dtree<Scope> read(Reader reader, List<? extends Scope> pots) throws Exception {
        // An existing BufferedReader is reused rather than wrapped again.
        BufferedReader br = reader instanceof BufferedReader ? (BufferedReader)reader : new BufferedReader(reader);
        // Sort a copy so the leaf ids follow the full scope ordering
        ArrayList<? extends Scope> scopes = new ArrayList<>(pots);
        Collections.sort(scopes,Scope.SCOPE_COMPARATOR_FULL);
        // The header has the form "dtree 5", and its second token is the node count.
        int numNodes = Integer.parseInt(br.readLine().split("[\\s]+")[1]);
        ArrayList<Dtree<Scope>> dtList = new ArrayList<Dtree<Scope>>();
        for (int n = 0; n < numNodes; n++) {
            // Nodes are listed children before parents. A child index must name a line already
            // read, or get() throws.
            String[] line = br.readLine().split("[\\s]+");
            if (line[0].equals("I"))
                // internal node [left child] [right child]
                dtList.add(new Dtree(dtList.get(Integer.parseInt(line[1])),
                        dtList.get(Integer.parseInt(line[2]))));
            else
                // leaf node represents a scope
                dtList.add(new Dtree(scopes.get(Integer.parseInt(line[1]))));
        }
        // The last node read is the root. A count of zero makes this throw.
        return dtList.get(dtList.size()-1);
    }

    @Override
    public Dtree<mark.reason.core.Scope> read(File file, List<? extends mark.reason.core.Scope> pots) throws Exception {
        try (FileReader fr = new FileReader(file)) {
            return read(fr, pots);
        }
    }
}
