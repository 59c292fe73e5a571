/*
 * Bounds cluster sizes by splitting shared variables. Each pass builds a dtree from an order given
 * by the stored generator, scores each variable found in several leaves by how much removing it
 * would shrink the clusters, and gives each chosen variable its own copy in every scope. The
 * passes repeat on the rewritten scopes until one ends with no cluster above the bound. The result
 * holds the rewritten scopes, the largest cluster size on a log2 scale, and the last dtree.
 */
package mark.reason.struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mark.core.math.Util;
import mark.core.rdag.Dtree;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.core.util.Pair;
import mark.inf.core.Converter;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;

public class NodeSplittingStrategyDtree implements NodeSplittingStrategy, CliObject {

  private EoGenerator fEoe;

  public NodeSplittingStrategyDtree(EoGenerator rEoe) {
    fEoe = rEoe;
  }

  /**
   * Serves as the command-line factory. It passes counts of zero fixed and one dynamic argument to
   * CliUtil.CheckParameters, then converts the single dynamic argument into the order generator.
   */
  public static Object create(Object[] rFix, Object[] rDyn) throws Exception {
    CliUtil.CheckParameters(0, rFix, 1, rDyn);
    EoGenerator eoe = (EoGenerator)CliUtil.cli2(rDyn[0]);
    return new NodeSplittingStrategyDtree(eoe);
  }

  @Override
  public <T extends Scope> Result<T> constructApproximateScopes(Random rRng,
      Converter<Var> rConversion, List<T> rInputScopes, Map<Var, Var[]> rVarToCopies,
      double rLog2MaxCluster) throws Exception {
    // Allows one split per dtree before rebuilding, and keeps only the Result from the pair.
    return constructApproximateScopes(rRng, rConversion, rInputScopes, rVarToCopies,
        rLog2MaxCluster, 1).elem0;
  }

  /**
   * Holds one dtree cluster as indices into the reduction Converter, together with its current
   * size, so that split candidates can be scored.
   */
  private static class Cluster {

    int[] fVarIndices;
    /**
     * Only the first fNumVarIndices entries are live; remove shrinks this prefix in place.
     */
    int fNumVarIndices;
    int[] fVarIndexToDomainSize;
    double[] fVarIndexToReduceConstant;
    /**
     * Holds the product of the domain sizes of the live indices; for example, sizes 2, 3 and 4
     * give 24.
     */
    double fSize;

    private void recalculateSize() {
      fSize = 1.0d;
      for (int i = 0, l = fNumVarIndices; i < l; ++i) {
        int var = fVarIndices[i];
        fSize *= fVarIndexToDomainSize[var];
      }
    }

    public Cluster(int[] rVarIndices, int[] rVarIndexToDomainSize,
        double[] rVarIndexToReduceConstant) {
      fVarIndices = rVarIndices;
      fNumVarIndices = fVarIndices.length;
      fVarIndexToDomainSize = rVarIndexToDomainSize;
      fVarIndexToReduceConstant = rVarIndexToReduceConstant;
      recalculateSize();
    }

    public void remove(int rVarIndex) {
      for (int i = 0, l = fNumVarIndices; i < l; ++i) {
        if (fVarIndices[i] == rVarIndex) {
          // Moves the last live index into the freed slot, so order is not kept. If the index is
          // absent, only the size is recomputed.
          fVarIndices[i] = fVarIndices[--fNumVarIndices];
          break;
        }
      }
      recalculateSize();
    }

    /**
     * Dropping a variable of domain size d divides fSize by d, which cuts it by fSize*(d-1)/d. For
     * example, size 8 with d = 2 credits 4. Each variable therefore collects the total shrinkage
     * it would cause.
     */
    public void adjustScores(double[] rVarIndexToScore) {
      for (int i = 0, l = fNumVarIndices; i < l; ++i) {
        int var = fVarIndices[i];
        rVarIndexToScore[var] += fSize * fVarIndexToReduceConstant[var];
      }
    }

    /**
     * Registers the cluster in the flat list and in the list of each of its indices, creating a
     * per-index list the first time that index is seen.
     */
    public static void create(int[] rVarIndices, int[] rVarIndexToDomainSize,
        double[] rVarIndexToReduceConstant, ArrayList<Cluster> rClusters,
        ArrayList<Cluster>[] rVarIndexToClusters) {
      Cluster cluster = new Cluster(rVarIndices, rVarIndexToDomainSize, rVarIndexToReduceConstant);
      rClusters.add(cluster);
      for (int var : rVarIndices) {
        ArrayList<Cluster> clusters = rVarIndexToClusters[var];
        if (clusters == null) {
          clusters = new ArrayList<Cluster>();
          rVarIndexToClusters[var] = clusters;
        }
        clusters.add(cluster);
      }
    }

  }

  public <T extends Scope> Pair<Result<T>, Dtree<T>> constructApproximateScopes(Random rRng,
      Converter<Var> rConversion, List<T> rInputScopes, Map<Var, Var[]> rVarToCopies,
      double rLog2MaxCluster, int rMaxSplits) throws Exception {
    double maxCluster = Math.pow(2.0d, rLog2MaxCluster);
    ArrayList<T> scopes = new ArrayList<T>(rInputScopes);
    // Built once from the input scopes; its sources are handed to the generator as ground
    // variables on every pass.
    Converter<Var> partialConversion = CoreUtil.converter(scopes);
    Dtree<T> dtree = null;
    ArrayList<Cluster> clusters = null;
    while (true) {
      dtree = (Dtree<T>) (Dtree) DtreeScopeUtils.construct(scopes,
          fEoe.generateSimple(rRng, rConversion, scopes, partialConversion.sources()));
      ArrayList<Dtree<T>> leaves = new ArrayList<Dtree<T>>();
      ArrayList<Dtree<T>> internals = new ArrayList<Dtree<T>>();
      Dtree<T> root = dtree;
      // The order in which leaves are listed here fixes the order of the rewritten scopes.
      for (Dtree<T> node : (ArrayList<Dtree<T>>) (ArrayList) root.childrenBeforeParents()) {
        (node.isLeaf() ? leaves : internals).add(node);
      }
      Converter<Var> reduceConversion = null;
      {
        // variables that occur in more than one leaf
        HashSet<Var> mults = new HashSet<Var>();
        HashSet<Var> seen = new HashSet<Var>();
        Iterator<Dtree<T>> leafIter = leaves.iterator();
        while (leafIter.hasNext()) {
          Dtree<T> leaf = leafIter.next();
          Scope scope = leaf.fObject;
          // A variable's first sighting goes into seen and a repeat goes into mults. Only
          // variables in mults get indices, so only they can be chosen for splitting.
          for (Var var : scope.variables()) {
            (seen.contains(var) ? mults : seen).add(var);
          }
        }
        reduceConversion = new Converter<Var>(mults, Var.VAR_TO_DOMAIN_SIZE, Var.VAR_TO_NAME,
            Var.NAME_COMPARATOR);
      }
      int[] cards = reduceConversion.cardinalities();
      double[] delta = new double[reduceConversion.length()];
      for (int i = 0; i < reduceConversion.length(); ++i) {
        // Sets each variable's reduce constant; for example, domain size 4 gives 0.75.
        delta[i] = (cards[i] - 1.0d) / (double)cards[i];
      }
      clusters = new ArrayList<Cluster>();
      ArrayList<Cluster>[] varIndexToClusters = new ArrayList[reduceConversion.length()];
      HashMap<Dtree<T>, HashSet<Var>> nodeToVarMap = (HashMap) DtreeScopeUtils.nodeToVarSetMap((Dtree) dtree);
      HashMap<Dtree<T>, HashSet<Var>> nodeToClusterMap =
          (HashMap) DtreeScopeUtils.nodeToClusterMap((Dtree) dtree, (Map) nodeToVarMap);
      // Each internal node adds three clusters: its own, and its own intersected with each child's
      // cluster.
      Iterator<Dtree<T>> internalIter = internals.iterator();
      while (internalIter.hasNext()) {
        Dtree<T> internal = internalIter.next();
        HashSet<Var> nodeCluster = nodeToClusterMap.get(internal);
        Cluster.create(reduceConversion.sortedIndices(nodeCluster), cards, delta, clusters,
            varIndexToClusters);
        HashSet<Var> leftCluster = new HashSet<Var>(nodeCluster);
        leftCluster.retainAll(nodeToClusterMap.get(internal.left()));
        Cluster.create(reduceConversion.sortedIndices(leftCluster), cards, delta, clusters,
            varIndexToClusters);
        HashSet<Var> rightCluster = new HashSet<Var>(nodeCluster);
        rightCluster.retainAll(nodeToClusterMap.get(internal.right()));
        Cluster.create(reduceConversion.sortedIndices(rightCluster), cards, delta, clusters,
            varIndexToClusters);
      }
      double[] varIndexToScore = new double[reduceConversion.length()];
      int lastOkay = -1;
      HashSet<Var> toRepick = new HashSet<Var>();
      for (int i = 0; i < rMaxSplits; ++i) {
        Arrays.fill(varIndexToScore, 0.0d);
        int actualNumClusters = 0;
        for (Cluster cluster : clusters) {
          cluster.adjustScores(varIndexToScore);
          // Every cluster adds to the scores, but only clusters above the bound are counted.
          if (cluster.fSize > maxCluster) {
            ++actualNumClusters;
          }
        }
        // Keeps the count from the last pass; the outer loop uses it below to decide whether to
        // rebuild.
        lastOkay = actualNumClusters;
        if (actualNumClusters == 0) {
          break;
        }
        double bestScore = Double.NEGATIVE_INFINITY;
        int bestVarIndex = -1;
        for (int j = 0; j < varIndexToScore.length; ++j) {
          double curScore = varIndexToScore[j];
          // The strict comparison keeps the lowest index when scores tie.
          if (curScore > bestScore) {
            bestScore = curScore;
            bestVarIndex = j;
          }
        }
        toRepick.add(reduceConversion.src(bestVarIndex));
        Iterator<Cluster> clusterIter = varIndexToClusters[bestVarIndex].iterator();
        while (clusterIter.hasNext()) {
          Cluster cluster = clusterIter.next();
          cluster.remove(bestVarIndex);
        }
        // Drops the chosen index from every cluster that held it, so later passes score the
        // smaller clusters.
        varIndexToClusters[bestVarIndex] = null;
        varIndexToScore[bestVarIndex] = Double.NEGATIVE_INFINITY;
      }
      HashMap<Var, Integer> varToNumOccurences = new HashMap<Var, Integer>();
      // Counts how many scopes each chosen variable occurs in, since each scope needs its own
      // copy.
      Iterator<T> scopeIter = scopes.iterator();
      while (scopeIter.hasNext()) {
        T scope = scopeIter.next();
        for (Var var : scope.variables()) {
          if (toRepick.contains(var)) {
            Integer cnt = varToNumOccurences.get(var);
            if (cnt == null) {
              cnt = 0;
            }
            varToNumOccurences.put(var, cnt + 1);
          }
        }
      }
      Iterator<Var> toRepickIter = toRepick.iterator();
      while (toRepickIter.hasNext()) {
        Var var = toRepickIter.next();
        Var[] newVars = new Var[varToNumOccurences.get(var)];
        // Index 0 keeps the original variable; for example, three occurrences give the original
        // plus two clones whose names end in __clone__1 and __clone__2.
        newVars[0] = var;
        for (int i = 1; i < newVars.length; ++i) {
          newVars[i] = var.clone(var.name() + "__clone__" + i);
        }
        rVarToCopies.put(var, newVars);
      }
      // The counts came from the old list, so they reach zero exactly only when each scope is the
      // object of one leaf.
      scopes.clear();
      HashMap<Var, Var> oldVarToNewVar = new HashMap<Var, Var>();
      Iterator<Dtree<T>> leafIter = leaves.iterator();
      while (leafIter.hasNext()) {
        Dtree<T> leaf = leafIter.next();
        T scope = leaf.fObject;
        oldVarToNewVar.clear();
        for (Var var : scope.variables()) {
          if (toRepick.contains(var)) {
            Integer occurenceObj = varToNumOccurences.get(var);
            // Counting down hands copies out from the end: with three occurrences, the first leaf
            // gets copy 2, the next gets copy 1, and the last keeps the original.
            int occurence = occurenceObj - 1;
            varToNumOccurences.put(var, occurence);
            Var newVar = rVarToCopies.get(var)[occurence];
            if (var != newVar) {
              oldVarToNewVar.put(var, newVar);
            }
          }
        }
        // Also stores the renamed scope in the leaf, so the returned dtree holds the rewritten
        // scopes.
        if (oldVarToNewVar.size() > 0) {
          leaf.fObject = (T) scope.replaceVariables(oldVarToNewVar);
        }
        scopes.add(leaf.fObject);
      }
      // Exits only when the last pass found no cluster above the bound; otherwise the rewritten
      // scopes are rebuilt and scored again.
      if (lastOkay == 0) {
        break;
      }
    }
    // Gives every source variable an entry; each variable that was never split maps to a
    // one-element array of itself.
    Iterator<Var> variIter = rConversion.sources().iterator();
    while (variIter.hasNext()) {
      Var var = variIter.next();
      if (!rVarToCopies.keySet().contains(var)) {
        rVarToCopies.put(var, new Var[] {var});
      }
    }
    Result<T> result = new Result<T>();
    result.fScopes = scopes;
    // The field first holds the largest raw size among the last pass's clusters and is turned into
    // a log2 value afterwards.
    result.fLog2MaxClusterAchieved = Double.NEGATIVE_INFINITY;
    Iterator<Cluster> clusterIter = clusters.iterator();
    while (clusterIter.hasNext()) {
      Cluster cluster = clusterIter.next();
      result.fLog2MaxClusterAchieved = Math.max(result.fLog2MaxClusterAchieved, cluster.fSize);
    }
    result.fLog2MaxClusterAchieved = Util.log2(result.fLog2MaxClusterAchieved);
    return new Pair<Result<T>, Dtree<T>>(result, dtree);
  }

}
