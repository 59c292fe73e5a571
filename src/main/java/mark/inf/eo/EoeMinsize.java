/*
 * Scores a candidate for elimination by the log2 size of the cluster it would form, which is its
 * own log cardinality plus those of its current neighbours, read from the inherited
 * fNodeToLogCardinality table. bruteCost computes this score from scratch. After a variable is
 * eliminated, updateCosts patches the queued scores of its neighbours in place and re-heaps them
 * with changeKey. updateCosts relies on nbrbrs already marking each neighbour's adjacency for the
 * current graph.
 */
package mark.inf.eo;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.core.util.IntKeyPQ;

public class EoeMinsize extends Eoe implements CliObject
{
  /**
   * CLI factory: it accepts no inputs and no outputs.
   */
  public static Object create(Object[] inputs, Object[] outputs) throws Exception {
    CliUtil.CheckParameters(0, inputs, 0, outputs);
    return new EoeMinsize();
  }
  
  /**
   * Near-equal sizes, as judged by mark.core.math.Util.close, compare as 0; otherwise the smaller
   * log size sorts first.
   */
  private static class Cost implements Comparable {
    public double logClusterSize;
    public int compareTo(Object o) {
      Cost that = (Cost)o;
      return mark.core.math.Util.close(this.logClusterSize, that.logClusterSize) ? 0 : (this.logClusterSize < that.logClusterSize ? -1 : 1);
    }
  }
  
  /**
   * Example: with log cardinalities 1 for nextVariable and 2 and 3 for its two neighbours, the
   * cost is 6, a cluster of 64 states.
   */
  protected Comparable bruteCost(final int[][] nbrs, final int[] nbrsLengths, final int nextVariable, final boolean[] picked) 
  {
    Cost cost = new Cost();
    
    cost.logClusterSize = fNodeToLogCardinality[nextVariable];
    for (int j = 0; j < nbrsLengths[nextVariable]; ++j) {
      cost.logClusterSize += fNodeToLogCardinality[nbrs[nextVariable][j]];
    }

    return cost;
  }
  
  protected void updateCosts(final int[][] nbrs, final int[] nbrsLengths, final int nextVariable, final boolean[] picked, final boolean[][] nbrbrs,
      final IntKeyPQ costPQ) throws Exception
  {
    for (int j = 0; j < nbrsLengths[nextVariable]; ++j) {

      final int nbr = nbrs[nextVariable][j];

      // Once nextVariable is eliminated it leaves each neighbour's cluster, so its log cardinality
      // is subtracted. Neighbours already removed from the queue are skipped.
      if (costPQ.contains(nbr))  {
        ((Cost)costPQ.getKey(nbr)).logClusterSize -= fNodeToLogCardinality[nextVariable];
        costPQ.changeKey(nbr);
      }
      
      for (int k = j + 1; k < nbrsLengths[nextVariable]; ++k) {
        final int nbrbr = nbrs[nextVariable][k];
        // nbrbrs[j] is the row for the j-th neighbour, so a false entry means the pair is not yet
        // adjacent. Eliminating nextVariable adds a fill edge between them, and each side's
        // cluster grows by the other's log cardinality.
        if (!nbrbrs[j][nbrbr]) {

          if (costPQ.contains(nbr)) {
            ((Cost)costPQ.getKey(nbr)).logClusterSize += fNodeToLogCardinality[nbrbr];
            costPQ.changeKey(nbr);
          }
          
          if (costPQ.contains(nbrbr))  {
            ((Cost)costPQ.getKey(nbrbr)).logClusterSize += fNodeToLogCardinality[nbr];
            costPQ.changeKey(nbrbr);
          }
        }
      }
    }
  }
}
