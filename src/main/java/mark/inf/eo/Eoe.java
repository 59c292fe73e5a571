package mark.inf.eo;

import java.util.Random;

import mark.core.util.IntKeyPQ;

/** Elimination order engine (Eoe).  From a graph and node cardinalities,
 * order the nodes for elimination.  Subclasses define the cost of
 * eliminating a node; nodes with lower costs are eliminated first. */
public abstract class Eoe {
    /**
     * What order() returns: the chosen order, its log2 maximum cluster size and its score.
     */
    public static class Result<OrderType> {
        /** The lowest cost ordering. */
        public OrderType fOrder;

        /** The maximum size of any cluster, represented in log2 units. */
        public double fLog2MaxCluster;

        /** The score of the ordering. */
        public Comparable fScore;
        
        public Result(OrderType order, double log2MaxCluster, Comparable score) {
            fOrder = order;
            fLog2MaxCluster = log2MaxCluster;
            fScore = score;
        }

        /** Produce a Result with same high level costs but different concrete
         * representation of the order. */
        public Result(Result result, OrderType order) {
            // Only the order is replaced; cluster size and score are taken from result.
            fOrder = order;
            fLog2MaxCluster = result.fLog2MaxCluster;
            fScore = result.fScore;
        }

        public String toString() {
            return "maxCluster=" + fLog2MaxCluster + " score=[" + fScore + "]";
        }
    }

    /** Initialize for nodeCount nodes. */
    protected void init(int nodeCount) {}

    /** Return the cost of eliminating node node right now, computed
     * from scratch. */
    protected abstract Comparable bruteCost(int[][] graph, int[] degree, int node, boolean[] nodeToWhetherNeighbor);

    /** Update the costs in pq of the nodes affected by eliminating node.
     * (graph, degree) is the current graph, node is the node being
     * eliminated, nodeToWhetherNeighbor marks node and its neighbors,
     * and twoHop[i][v] tells whether v is adjacent to the i-th
     * neighbor of node. */
    protected abstract void updateCosts(
        int[][] graph, int[] degree, int node, boolean[] nodeToWhetherNeighbor,
        boolean[][] twoHop, IntKeyPQ pq) throws java.lang.Exception;

    /** Validate the scores against brute force score computations. */
    protected void validateScores(
        int[][] graph, int[] degree, boolean[] nodeToWhetherNeighbor,
        IntKeyPQ fCachePQ) throws java.lang.Exception {
        // Brute force compute costs again and compare.
        for (int i = 0; i < fCachePQ.size(); i++) {
            // Each queued node's incrementally kept key must equal a fresh bruteCost, meaning
            // compareTo gives 0.
            int node = fCachePQ.nthElement(i);
            Comparable cost0 = bruteCost(graph, degree, node, nodeToWhetherNeighbor);
            Comparable cost1 = fCachePQ.nthKey(i);
            if (cost0.compareTo(cost1) != 0)
                throw new java.lang.Exception(
                    "Score for " + node + " is " + cost1 + " but expected " + cost0);
        }
    }

    /** Return the elimination order and its maximum cluster size.
     * @param seed is the Random object used to decide ties.  If it
     *        is null, only one try is made.
     * @param fNodeToCardinality is the cardinality of every node.
     * @param graph is the set of neighbors of every node in the
     *        network (not including reflexive pairs).
     * @param priorOrderAndList is the list of node groups to eliminate,
     *        group after group.  Leading groups of a single node are
     *        eliminated first in the given order; within each later
     *        group the order is chosen by cost.
     * @param tries is the number of times to run the elimination order
     *        engine (1 if seed is null).
     * @param eos scores the orders; if null, the score is the log2
     *        maximum cluster size.
     * @param maxCostExclusive rejects orders whose score is not below
     *        it; null means no bound.
     * @param isPriorOrderAndList tells whether nodes outside
     *        priorOrderAndList count toward the initial cluster size
     *        and whether the final score is combined at the end.
     * @return the best order found, or null if no order scores below
     *        maxCostExclusive. */
    public Result<int[]> order(
        Random seed, int[] fNodeToCardinality,
        int[][] graph, int[][] priorOrderAndList, int tries,
        Eos eos, Comparable maxCostExclusive, boolean isPriorOrderAndList)
        throws java.lang.Exception {
        // Node ids index graph, so every node in priorOrderAndList must be below graph.length.
        int nodeCnt = graph.length;
        this.fNodeToCardinality = fNodeToCardinality;
        fNodeToLogCardinality = Util.logCardinalities(fNodeToCardinality);

        // Compute total number of variables to eliminate and the log
        // size of the nodes that are not in the order.
        int nodesToEliminate = 0;
        // A node listed in two groups is counted twice and would be placed twice in the order.
        for (int[] nodes : priorOrderAndList) nodesToEliminate += nodes.length;
        double maxCluster = 0;
        // Nodes never eliminated stay together, so their summed log cardinalities start the
        // maximum cluster. Example, in log2 units: unlisted nodes of cardinality 2 and 8 give 1 +
        // 3 = 4.
        if (isPriorOrderAndList) {
            boolean[] marked = new boolean[nodeCnt];
            for (int[] nodes : priorOrderAndList)
                for (int j = 0, length = nodes.length; j < length; j++)
                    marked[nodes[j]] = true;
            for (int i = 0; i < marked.length; i++)
                if (!marked[i]) maxCluster += fNodeToLogCardinality[i];
        }

        // Divide the order into priorOrder and the remaining lists.
        int splitIndex = 0;
        // Only the leading run of single-node groups is fixed. Example: groups {3},{5},{1,2},{4}
        // give priorOrder {3,5} and postOrderAndList {{1,2},{4}}; {4} is then ordered by cost like
        // any group.
        while (splitIndex < priorOrderAndList.length &&
                priorOrderAndList[splitIndex].length == 1) splitIndex++;
        int[] priorOrder = new int[splitIndex];
        for (int i = 0; i < priorOrder.length; i++)
            priorOrder[i] = priorOrderAndList[i][0];
        int[][] postOrderAndList = new int[priorOrderAndList.length - priorOrder.length][];
        for (int i = 0; i < postOrderAndList.length; i++)
    	    postOrderAndList[i] = priorOrderAndList[i + priorOrder.length];

        // Initialize datastructures.
        init(nodeCnt);
        boolean[] nodeToWhetherNeighbor = new boolean[nodeCnt];
        boolean[][] twoHop = new boolean[0][nodeCnt];

        // PQ allows ties.
        IntKeyPQ priorityQ = new IntKeyPQ(nodeCnt, seed);

        if (seed == null) tries = 1;
        int[][] clonePrimeGraph = new int[nodeCnt][];
        int[] clonePrimeDegree = new int[nodeCnt];
	// The fixed prefix is eliminated once, on a shared prepared graph, before any trial.
	Util.initGraph(graph, clonePrimeGraph, clonePrimeDegree);

        // Eliminate those priors.
        double priorIdealScore = maxCluster;
        if (priorOrder != null)
            for (int uuLinear : priorOrder) {
                // Each prior node's cluster is measured before update removes it from the graph.
                twoHop = ensureTwoHopRows(twoHop, clonePrimeDegree[uuLinear], nodeCnt);
                priorIdealScore = Math.max(
    		        priorIdealScore, Util.prepareForUpdate(
                        clonePrimeGraph, clonePrimeDegree, uuLinear,
                        nodeToWhetherNeighbor, twoHop, fNodeToLogCardinality));
                Util.update(
                    clonePrimeGraph, clonePrimeDegree, uuLinear,
                    nodeToWhetherNeighbor, twoHop);
            }
        
        // Initialize the score of the prior order.
    	Comparable priorScore = (eos != null) ?
    	    eos.resetPrefix(priorOrder) : priorIdealScore;
        // No order can score below its own fixed prefix, so a prefix at or above maxCostExclusive
        // ends the search.
        if (maxCostExclusive != null && priorScore.compareTo(maxCostExclusive) != -1)
            return null;

        // Run the given number of trials, keeping the best.
        Comparable upperBoundCostInclusive = maxCostExclusive;
        double newOrder_maxCluster = Double.POSITIVE_INFINITY;
        int[] newOrder = null;
        for (int trial = 0; trial < tries; trial++) {
            if (eos != null) eos.resetCurrent();
            
            // The last trial works on the prepared graph itself; earlier
            // trials work on copies.
            int[][] graph1 = (trial == tries-1) ? clonePrimeGraph : mark.core.util.Util.clone(clonePrimeGraph);
            int[] degree1 = (trial == tries-1) ? clonePrimeDegree : mark.core.util.Util.ints(clonePrimeDegree);
            double maxCluster_trial = priorIdealScore;
            Comparable score_trial = priorScore;
            // Sized to the listed nodes only; unlisted nodes never appear in the order.
            int[] newOrder_trial = new int[nodesToEliminate];

            // Add the prior variables in order, if any, and set the index
            // available for the next var.
            if (priorOrder != null)
                System.arraycopy(priorOrder, 0, newOrder_trial, 0, priorOrder.length);
            int nextIndex = (priorOrder == null) ? 0 : priorOrder.length;

            // Order the nodes within each of these lists by cost.
            outer: for (int[] varList : postOrderAndList) {
                // Costs are computed from scratch once per group, on the graph left by earlier
                // groups; within the group they are updated incrementally.
                Comparable[] cost = new Comparable[varList.length];
                for (int i = 0; i < varList.length; i++)
                    cost[i] = bruteCost(graph1, degree1, varList[i], nodeToWhetherNeighbor);
                // Only this group's nodes are queued, so pq.contains() in updateCosts skips nodes
                // of other groups.
                priorityQ.clear(varList, cost);
                while (priorityQ.size() > 0) {
                    int uu = priorityQ.remove();
                    newOrder_trial[nextIndex++] = uu;
                    maxCluster_trial = Math.max(maxCluster_trial, Util.log2ClusterSize(graph1, degree1, uu, fNodeToLogCardinality));
                    // Without eos the score is the running log2 maximum cluster.
                    score_trial = (eos != null) ? eos.addVarToCurrent(newOrder_trial, nextIndex) : maxCluster_trial;
                    
                    // Abort this trial once its score is no better than
                    // the best so far.
                    if (upperBoundCostInclusive != null && score_trial.compareTo(upperBoundCostInclusive) != -1) {
                        // The bound becomes each kept score, so a later trial must be strictly
                        // better to replace the best one.
                        score_trial = null;
                        break outer;
                    }

                    // Mark the neighbors of uu and uu itself.
                    Util.fillOneHopNeighborMap(graph1, degree1, uu, nodeToWhetherNeighbor, true);
                    // Marking uu too keeps updateCosts from treating uu as a non-neighbor of its
                    // own neighbors.
                    nodeToWhetherNeighbor[uu] = true;

                    // Compute the new priority queue.
                    twoHop = ensureTwoHopRows(twoHop, degree1[uu], nodeCnt);
                    Util.fillTwoHopNeighborMap(graph1, degree1, uu, twoHop, true);

                    // updateCosts reads the neighborhood as it was before elimination, so it must
                    // run before update changes the graph.
                    updateCosts(graph1, degree1, uu, nodeToWhetherNeighbor, twoHop, priorityQ);
                    
                    // Eliminate uu.
                    Util.update(graph1, degree1, uu, nodeToWhetherNeighbor, twoHop);
                }
            }
            
            // Score the completed order at the end.
            if (score_trial != null && isPriorOrderAndList) {
                // With isPriorOrderAndList the final score replaces the running one and is checked
                // against the bound again.
                score_trial = (eos != null) ? eos.combineAtEnd() : maxCluster_trial;
                if (upperBoundCostInclusive != null &&
                    score_trial.compareTo(upperBoundCostInclusive) != -1)
                    score_trial = null;
            }

            // Keep only the best trial.
            if (score_trial == null) continue;
            newOrder = newOrder_trial;
            newOrder_maxCluster = maxCluster_trial;
            // Later trials must beat this score to replace this order.
            upperBoundCostInclusive = score_trial;
        }

        // Return the new order and cluster size along with the new score.
        return (newOrder == null) ? null : new Result<int[]>(newOrder, newOrder_maxCluster, upperBoundCostInclusive);
    }

    /** Return twoHop with at least rows rows of nodeCnt entries each. */
    private static boolean[][] ensureTwoHopRows(boolean[][] twoHop, int rows, int nodeCnt) {
        if (twoHop.length >= rows) return twoHop;
        boolean[][] grown = java.util.Arrays.copyOf(twoHop, rows);
        for (int i = twoHop.length; i < rows; i++) grown[i] = new boolean[nodeCnt];
        return grown;
    }

    /** The cardinality of each node in the graph and its log, set by
     * order for use by the cost routines. */
    protected int[] fNodeToCardinality;
    protected double[] fNodeToLogCardinality;
}
