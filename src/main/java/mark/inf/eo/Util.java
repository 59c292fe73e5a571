/*
 * Simulates eliminating variables from an undirected graph in a given order and reports the
 * largest cluster created, in log2 units. log2MaxClusterSize copies the adjacency into growable
 * arrays. For each variable it then calls prepareForUpdate, which marks one- and two-hop
 * neighbours and returns the cluster size, and then update, which removes the variable, adds fill
 * edges and clears the marks. The order matters because update reads and clears the twoHop rows
 * that prepareForUpdate filled. eoResult pairs the size with a combiner's cost for the same order.
 */
package mark.inf.eo;

public class Util
{
  public static final int MAX_VARS_IN_CLUSTER = 4000;
  
  /**
   * Turns products of cardinalities into sums: cardinalities 2 and 8 become 1 and 3, so a cluster
   * holding both is 4, which is 16 states.
   */
  public static double[] logCardinalities(int[] cardinalities)
  {
    double[] ret = new double[cardinalities.length];
    for (int i = 0; i < ret.length; ++i) {
      ret[i] = mark.core.math.Util.log2(cardinalities[i]);
    }
    return ret;
  }
  
  public static Eoe.Result<int[]> eoResult(final int[] vars, final int[] cardinalities, final int[][] nbrs,
      final boolean includeRest, final Eos combiner, final Comparable formatCost) throws Exception
  {
    final double log2MaxClusterSize = log2MaxClusterSize(vars, cardinalities, nbrs, includeRest);
    
    final Comparable cost = combiner.resetPrefix(vars);
    
    // A null formatCost disables the bound. Otherwise the result is dropped only when compareTo
    // returns exactly 1, meaning the cost is greater than the bound.
    return formatCost != null && cost.compareTo(formatCost) == 1
           ? null
           : new Eoe.Result<int[]>(vars, log2MaxClusterSize, cost);
  }
  
  public static double log2MaxClusterSize(final int[] vars, final int[] cardinalities, final int[][] nbrs, final boolean includeRest)
  {
    final int numVars = nbrs.length;
    
    // represent newly formed triangles as a 2-dim matrix for efficiency, however, we should
    // only need to do so up to vars.length, rather than numVars.  Perhaps fix this.
    final boolean[] oneHop = new boolean[numVars];
    
    // Row i describes the i-th neighbour of the variable being eliminated, so a variable may have
    // at most MAX_VARS_IN_CLUSTER - 1 neighbours at that point.
    final boolean[][] twoHop = new boolean[MAX_VARS_IN_CLUSTER - 1][numVars];
    
    // Elimination rewrites adjacency, so it works on copies and leaves the caller's nbrs
    // unchanged.
    final int[][] nbrsUnconst = new int[numVars][];
    final int[] nbrsLengths = new int[numVars];
    initGraph(nbrs, nbrsUnconst, nbrsLengths);
    
    final double[] vert2LogCardinalities = logCardinalities(cardinalities);
    
    // With an empty vars and includeRest false, the result stays negative infinity.
    double max = Double.NEGATIVE_INFINITY;
    
    for (int i = 0; i < vars.length; ++i) {
      
      final int var = vars[i];
      
      // The size is taken before removal, so it includes fill edges added by earlier eliminations.
      final double log2ClusterSize = prepareForUpdate(nbrsUnconst, nbrsLengths, var, oneHop, twoHop, vert2LogCardinalities);
      
      max = Math.max(max, log2ClusterSize);
      
      update(nbrsUnconst, nbrsLengths, var, oneHop, twoHop);
    }
    
    // Variables not in vars are treated as one final cluster; two leftover binary variables add 1
    // + 1 = 2.
    if (includeRest) {
      double restLogCardinality = 0.0;
      {
        final boolean[] inVars = new boolean[nbrs.length];
        for (int i = 0; i < vars.length; ++i) {
          inVars[vars[i]] = true;
        }
        for (int i = 0; i < nbrs.length; ++i) {
          if (!inVars[i]) {
            restLogCardinality += vert2LogCardinalities[i];
          }
        }
      }
      max = Math.max(max, restLogCardinality);
    }
    
    return max;
  }
  
  /**
   * Sets m at every current neighbour of var to val; the same call both marks and clears.
   */
  public static void fillOneHopNeighborMap(final int[][] nbrs, final int[] nbrsLengths, final int var, final boolean[] m, final boolean val)
  {
    for (int i = 0; i < nbrsLengths[var]; ++i) {
      m[nbrs[var][i]] = val;
    }
  }
  /**
   * Afterwards nbrbrs[i][x] tells whether var's i-th neighbour is adjacent to x.
   */
  public static void fillTwoHopNeighborMap(final int[][] nbrs, final int[] nbrsLengths, final int var, final boolean[][] nbrbrs, final boolean val)
  {
    for (int i = 0; i < nbrsLengths[var]; ++i) {
      fillOneHopNeighborMap(nbrs, nbrsLengths, nbrs[var][i], nbrbrs[i], val);
    }
  }
  
  /**
   * Capacity is doubled so fill edges can be appended; nbrsLengths tracks the used prefix of each
   * row.
   */
  public static void initGraph(final int[][] nbrsConst, final int[][] nbrsUnconst, final int[] nbrsLengths)
  {
    for (int i = 0; i < nbrsUnconst.length; ++i) {
      nbrsUnconst[i] = new int[nbrsConst[i].length * 2];
      nbrsLengths[i] = nbrsConst[i].length;
      System.arraycopy(nbrsConst[i], 0, nbrsUnconst[i], 0, nbrsLengths[i]);
    }
  }
  
  public static double prepareForUpdate(final int[][] nbrs, final int[] nbrsLengths, final int var, final boolean[] oneHop, final boolean[][] twoHop, final double[] vert2LogCardinalities)
  {
    fillOneHopNeighborMap(nbrs, nbrsLengths, var, oneHop, true);
    oneHop[var] = true;
    fillTwoHopNeighborMap(nbrs, nbrsLengths, var, twoHop, true);
    
    return log2ClusterSize(nbrs, nbrsLengths, var, vert2LogCardinalities);
  }
  
  /**
   * Example: var with log cardinality 1 and neighbours with 2 and 3 gives 6.
   */
  public static double log2ClusterSize(final int[][] nbrs, final int[] nbrsLengths, final int var, final double[] vert2LogCardinalities)
  {
    double log2ClusterSize = vert2LogCardinalities[var];
    for (int i = 0; i < nbrsLengths[var]; ++i) {
      log2ClusterSize += vert2LogCardinalities[nbrs[var][i]];
    }
    return log2ClusterSize;
  }
  
  /**
   * Eliminates var. It deletes var from each neighbour's list by moving in the last entry, so list
   * order is not kept. It then joins every pair of var's neighbours that are not yet adjacent.
   * var's own list is left intact and is read after the deletions.
   */
  public static void update(final int[][] nbrs, final int[] nbrsLengths, final int var,
      final boolean[] oneHop, final boolean[][] twoHop)
  {
    oneHop[var] = false;
    fillOneHopNeighborMap(nbrs, nbrsLengths, var, oneHop, false);
    
    // remove from neighbors
    for (int i = 0; i < nbrsLengths[var]; ++i) {
      final int nbr = nbrs[var][i];
      for (int j = 0; j < nbrsLengths[nbr]; ++j) {
        if (nbrs[nbr][j] == var) {
          nbrs[nbr][j] = nbrs[nbr][--nbrsLengths[nbr]];
          break;
        }
      }
      // Row i was filled while var was still adjacent to that neighbour, and the clearing call
      // below uses the shrunk list, so var's mark must be cleared here.
      twoHop[i][var] = false;
    }
    
    // Row i is cleared before its pairs are tested, but the test reads row j with j > i, which is
    // still intact.
    for (int i = 0; i < nbrsLengths[var]; ++i) {
      final int nbr = nbrs[var][i];
      fillOneHopNeighborMap(nbrs, nbrsLengths, nbr, twoHop[i], false);
      for (int j = i + 1; j < nbrsLengths[var]; ++j) {
        final int nbrbr = nbrs[var][j];
        // A false entry means the j-th neighbour was not adjacent to nbr, so a fill edge is added
        // in both directions.
        if (!twoHop[j][nbr]) {
          // Full rows grow by half; a full row of length 4 becomes 6.
          if (nbrsLengths[nbr] == nbrs[nbr].length) {
            int[] enlarged = new int[3 * nbrsLengths[nbr] / 2];
            System.arraycopy(nbrs[nbr], 0, enlarged, 0, nbrsLengths[nbr]);
            nbrs[nbr] = enlarged;
          }
          if (nbrsLengths[nbrbr] == nbrs[nbrbr].length) {
            int[] enlarged = new int[3 * nbrsLengths[nbrbr] / 2];
            System.arraycopy(nbrs[nbrbr], 0, enlarged, 0, nbrsLengths[nbrbr]);
            nbrs[nbrbr] = enlarged;
          }
          nbrs[nbr][nbrsLengths[nbr]++] = nbrbr;
          nbrs[nbrbr][nbrsLengths[nbrbr]++] = nbr;
        }
      }
    }
  }
}
