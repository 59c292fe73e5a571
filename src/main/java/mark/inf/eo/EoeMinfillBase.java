package mark.inf.eo;

import mark.core.util.IntKeyPQ;

/** MinFill cost for a node is the pair
 * <weighted #fillInEdges, log2 cluster size>
 * where lower costs are eliminated first.
 * This elimination ordering engine prefers nodes with lowest
 * fill in edges, where ties are broken by lowest cluster size.
 * Subclasses give the cost of each fill in edge.  The costs of
 * the affected nodes are updated incrementally on each elimination.
 */
public abstract class EoeMinfillBase extends Eoe {
    /**
     * Keys are changed in place by updateCosts; pq.changeKey must follow each change.
     */
    private static class Cost implements Comparable<Cost> {
        /** The summed edge costs of the fill in edges. */
        public int fillins;

        /** The log2 size of the cluster formed by eliminating the node. */
        public double logClusterSize;

        public int compareTo(Cost o) {
            // Fill-ins decide first; cluster sizes within close() of each other count as equal.
            return (fillins < o.fillins) ? -1 :
                (fillins > o.fillins) ? 1 :
                (mark.core.math.Util.close(logClusterSize,o.logClusterSize)) ? 0 :
                (logClusterSize < o.logClusterSize) ? -1 : 1;
        }
    }

    /** Return the cost of adding a fill in edge between nodes u and v. */
    public abstract int edgeCost(int u, int v);

    protected Comparable bruteCost(
        int[][] graph, int[] degree, int node, boolean[] nodeToWhetherNeighbor) {
        Cost c = new Cost();

        // Compute additional edges.
        c.fillins = 0;
        // Eliminating node forms a cluster of node and all its current neighbors.
        c.logClusterSize = Util.log2ClusterSize(graph, degree, node, fNodeToLogCardinality);
        for (int i = 0; i < degree[node]; i++) {
            int u = graph[node][i];
            // Marks are cleared again after the inner loop, so nodeToWhetherNeighbor must be all
            // false on entry and is all false on return.
            Util.fillOneHopNeighborMap(graph, degree, u, nodeToWhetherNeighbor, true);
            for (int j = i+1; j < degree[node]; j++) {
                int v = graph[node][j];
                // Example: neighbors a, b, c with only a-b adjacent give fill-ins a-c and b-c, so
                // 2 with unit edge costs.
                if (nodeToWhetherNeighbor[v]) continue;

                // u and v are not adjacent, so eliminating node adds this edge.
                c.fillins += edgeCost(u,v);
            }
            Util.fillOneHopNeighborMap(graph, degree, u, nodeToWhetherNeighbor, false);
        }

        // Return the penalty.
        return c;
    }
    
    protected void updateCosts(
        int[][] graph, int[] degree, int node, boolean[] nodeToWhetherNeighbor,
        boolean[][] twoHop, IntKeyPQ pq) throws java.lang.Exception {
        // Update other nodes in the graph near node being eliminated.
        for (int i = 0; i < degree[node]; i++) {
            // Neighbors of node no longer count fill ins with node.
            int u = graph[node][i];
            if (pq.contains(u)) {
                for (int j = 0; j < degree[u]; j++) {
                    int v = graph[u][j];
                    // Pairs of node with u's neighbors outside node's neighborhood were fill-ins
                    // for u and vanish with node; node's own mark skips the pair node-node.
                    if (nodeToWhetherNeighbor[v]) continue;
                    ((Cost) pq.getKey(u)).fillins -= edgeCost(node,v);
                    pq.changeKey(u);
                }
            }
        }

        for (int i = 0; i < degree[node]; i++) {
            int u = graph[node][i];
            for (int j = i+1; j < degree[node]; j++) {
                int v = graph[node][j];
                // Only pairs not yet adjacent get a new edge, which the loops below account for.
                if (twoHop[i][v]) continue;

                for (int k = 0; k < degree[u]; k++) {
                    int w = graph[u][k];
                    // w is adjacent to both u and v, so w no longer needs the u-v fill in.
                    if (twoHop[j][w] && pq.contains(w)) {
                        ((Cost) pq.getKey(w)).fillins -= edgeCost(u,v);
                        pq.changeKey(w);
                    }
                }
                // u gains neighbor v: each neighbor of u outside node's neighborhood and not
                // adjacent to v becomes a new fill-in pair for u.
                if (pq.contains(u)) {
                    for (int k = 0; k < degree[u]; k++) {
                        int w = graph[u][k];
                        if (!nodeToWhetherNeighbor[w] && !twoHop[j][w]) {
                            ((Cost) pq.getKey(u)).fillins += edgeCost(w,v);
                            pq.changeKey(u);
                        }
                    }
                }
                // Same as above with u and v swapped.
                if (pq.contains(v)) {
                    for (int k = 0; k < degree[v]; k++) {
                        int w = graph[v][k];
                        if (!nodeToWhetherNeighbor[w] && !twoHop[i][w]) {
                            ((Cost) pq.getKey(v)).fillins += edgeCost(w,u);
                            pq.changeKey(v);
                        }
                    }
                }
            }
        }

        // Compute clustering sizes.
        for (int i = 0; i < degree[node]; i++) {
            int u = graph[node][i];
            // A neighbor's cluster loses node and gains each node newly joined to it.
            if (pq.contains(u)) {
                ((Cost) pq.getKey(u)).logClusterSize -= fNodeToLogCardinality[node];
                pq.changeKey(u);
            }

            for (int j = i+1; j < degree[node]; j++) {
                int v = graph[node][j];

                // Only a new fill in edge changes the cluster sizes.
                if (twoHop[i][v]) continue;

                if (pq.contains(u)) {
                    ((Cost) pq.getKey(u)).logClusterSize += fNodeToLogCardinality[v];
                    pq.changeKey(u);
                }
                if (pq.contains(v)) {
                    ((Cost) pq.getKey(v)).logClusterSize += fNodeToLogCardinality[u];
                    pq.changeKey(v);
                }
            }
        }
    }
}
