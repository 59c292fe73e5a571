package mark.inf.eo;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.core.util.IntKeyPQ;

/** MinDegree cost for a node is its degree in the adjacency graph.
 * This elimination ordering engine prefers nodes with lowest degrees. */
public class EoeMindegree extends Eoe implements CliObject {
    /**
     * Takes no parameters.
     */
    public static Object create(Object[] params, Object[] helps) throws java.lang.Exception {
        CliUtil.CheckParameters(0, params, 0, helps);
        return new EoeMindegree();
    }

    /** The cost of a node, used as its key in the priority queue. */
    protected static class Cost implements Comparable {
        /** fDegree is the degree of the node in the current trimmed graph. */
        private int fDegree;

        public int compareTo(Object other) {
            Cost oc = (Cost) other;

            // Equal degrees compare as 0, so the queue's tie-breaking chooses among them.
            return (fDegree < oc.fDegree) ? -1 : (fDegree > oc.fDegree) ? 1 : 0;
        }
    }


    protected Comparable bruteCost(
        int[][] graph, int[] degree, int node, boolean[] nodeToWhetherNeighbor) {
        Cost c = new Cost();
        c.fDegree = degree[node];
        return c;
    }
    
    public void updateCosts(
        int[][] graph, int[] degree, int node, boolean[] nodeToWhetherNeighbor,
        boolean[][] twoHop, IntKeyPQ pq) throws java.lang.Exception {
        // Update other nodes in the graph near node being eliminated.
        for (int i = 0; i < degree[node]; i++) {
            // Degrees here are those before elimination; graph and degree change only after
            // updateCosts returns.
            int ui = graph[node][i];
    
            // Each neighbor of node loses node as a neighbor.
            if (pq.contains(ui)) {
                Cost c = (Cost) pq.getKey(ui);
    	        c.fDegree -= 1;
                pq.changeKey(ui);
            }

            // Each fill-in edge adds one to the degree of both ends.
            for (int j = i+1; j < degree[node]; j++) {
                int uj = graph[node][j];
                // twoHop[i][uj] tells whether uj is already adjacent to ui. Example: neighbors a,
                // b, c with only a-b adjacent leave a and b unchanged and raise c by 1.
                if (!twoHop[i][uj]) {
                    if (pq.contains(ui)) {
                        Cost c = (Cost) pq.getKey(ui);
    	                c.fDegree += 1;
                        pq.changeKey(ui);
                    }
                    if (pq.contains(uj)) {
                        Cost c = (Cost) pq.getKey(uj);
    	                c.fDegree += 1;
                        pq.changeKey(uj);
                    }
                }
            }
        }
    }
}
