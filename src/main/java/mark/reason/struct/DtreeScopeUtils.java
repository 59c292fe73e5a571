package mark.reason.struct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.rdag.Dtree;
import mark.inf.be.BeKnownOrder;
import mark.reason.core.Scope;
import mark.reason.core.Var;

public class DtreeScopeUtils {

  /**
   * Trees are keyed by their scope's variables. Trees combined during elimination are joined into
   * a full binary tree.
   */
  private static BeKnownOrder<Var, Dtree<Scope>> BE = new BeKnownOrder<Var, Dtree<Scope>>(
          tree -> tree.fObject.variables(),
          (args, arg, potRef, terminal) -> Dtree.fullBinaryTree(args));

  /**
   * The cluster of an internal node is the set of variables shared by its two subtrees, less those
   * already passed down, plus ancestor-passed variables that occur below it. passedVars is null
   * only at the root.
   */
  private static void computeClusters(
      Dtree<Scope> subTree, Map<Dtree<Scope>, Set<Var>> nodeToVarMap, HashSet<Var> backVars, Var[] passedVars,
      HashMap<Dtree<Scope>, HashSet<Var>> nodeToClusterMap)
          throws Exception {
    boolean hasSeparators = passedVars != null;
    if (subTree.isLeaf()) {
      // A leaf's cluster is a copy of its own variable set.
      nodeToClusterMap.put(subTree, new HashSet<>(nodeToVarMap.get(subTree)));
      return;
    }
    // Compute the intersection of both trees: this is what ought to be projected
    HashSet<Var> projectedVars = new HashSet<Var>(nodeToVarMap.get(subTree.left()));
    projectedVars.retainAll(nodeToVarMap.get(subTree.right()));
    if (hasSeparators) {
      projectedVars.removeAll(backVars);
      for (Var backVar : passedVars)
        projectedVars.remove(backVar);
    }
    Var[] asVarArray = projectedVars.toArray(new Var[projectedVars.size()]);
    // Compute back variables: this is what comes from above and below the current node
    HashSet<Var> passVars = new HashSet<Var>();
    if (hasSeparators) {
      passVars.addAll(backVars);
      for (Var newBackVar : passedVars)
        passVars.add(newBackVar);
    }
    // Only ancestor variables that occur somewhere under this node stay in the cluster.
    passVars.retainAll(nodeToVarMap.get(subTree));
    // Compute the cluster of the node: this is what is over this node from above and separators
    HashSet<Var> computedCluster = new HashSet<Var>(projectedVars);
    computedCluster.addAll(passVars);
    nodeToClusterMap.put(subTree, computedCluster);
    // Expand the tree making sure to generate appropriate separator for distinct nodes
    passVars = null;
    projectedVars = null;
    computedCluster = null;
    // Add back vars if necessary
    if (hasSeparators)
      for (Var var : passedVars)
        backVars.add(var);
    // The separator passed to the children excludes backVars and passedVars. So the variables
    // added here were not already in backVars, and the removal after the calls restores backVars
    // exactly.
    computeClusters(subTree.left(), nodeToVarMap, backVars, asVarArray, nodeToClusterMap);
    computeClusters(subTree.right(), nodeToVarMap, backVars, asVarArray, nodeToClusterMap);
    // Remove back vars if necessary
    if (hasSeparators)
      for (Var var : passedVars)
        backVars.remove(var);
  }

  /**
   * Generate a bucket tree from a set of pots and a legal elimination order.
   * Given the pots and the legal elimination order, the elimination will
   * be done in such a way that order doesn't change.
   *
   * @param scopes
   * @param order
   * @return The resulting bucket tree
   * @throws Exception
   */
  public static <T extends Scope> Dtree<Scope> construct(List<T> scopes, List<Var> order) throws Exception {
    ArrayList<Dtree<Scope>> trees = new ArrayList<Dtree<Scope>>();
    for (Scope scope : scopes)
      trees.add(new Dtree(scope));
    // Generate the trees
    Collection<Dtree<Scope>> result = BE.eliminate(trees, order, true);
    // Only the first tree in the result is returned.
    Dtree<Scope> mainTree = result.iterator().next();
    return mainTree;
  }

  /**
   * Each node maps to the union of variables of the leaves below it. Children come first, so their
   * entries exist when a parent reads them. Nodes are taken to be binary.
   */
  public static HashMap<Dtree<Scope>, HashSet<Var>> nodeToVarSetMap(Dtree<Scope> tree) throws Exception {
    HashMap<Dtree<Scope>, HashSet<Var>> nodeToVarMap = new HashMap<Dtree<Scope>, HashSet<Var>>();
    // Initialize the variable sets bottom up (leaf to root)
    for (Dtree<Scope> nodeVarSetMap : (ArrayList<Dtree<Scope>>) (ArrayList) tree.childrenBeforeParents())
      if (nodeVarSetMap.isLeaf())
        nodeToVarMap.put(nodeVarSetMap, new HashSet<>(nodeVarSetMap.fObject.variables()));
      else {
        HashSet<Var> varHashSet = new HashSet<>(nodeToVarMap.get(nodeVarSetMap.nthChild(0)));
        varHashSet.addAll(nodeToVarMap.get(nodeVarSetMap.nthChild(1)));
        nodeToVarMap.put(nodeVarSetMap, varHashSet);
      }
    return nodeToVarMap;
  }

  /**
   * The nodeToVarMap should be generated from the DTree using nodeToVarSetMap
   *
   * @param tree
   * @param nodeToVarMap
   * @return dst
   * @throws Exception
   */
  public static HashMap<Dtree<Scope>, HashSet<Var>> nodeToClusterMap(Dtree<Scope> tree, Map<Dtree<Scope>, Set<Var>> nodeToVarMap) throws Exception {
    HashMap<Dtree<Scope>, HashSet<Var>> nodeToClusterMap = new HashMap<Dtree<Scope>, HashSet<Var>>();
    // The root starts with no passed variables and an empty set of back variables.
    computeClusters(tree, nodeToVarMap, new HashSet<Var>(), null, nodeToClusterMap);
    return nodeToClusterMap;
  }

}
