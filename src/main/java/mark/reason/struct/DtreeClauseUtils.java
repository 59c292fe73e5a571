package mark.reason.struct;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.rdag.Dtree;
import mark.core.rdag.Node;
import mark.core.util.UtilMap;
import mark.inf.core.Converter;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class DtreeClauseUtils {

  /**
   * Write a clause dtree to the provided path in the dtree format.
   *
   * @param tree
   * @param path
   * @throws Exception
   */
  public static void writeClauseDtree(Dtree<Integer> tree, String path) throws Exception {
    // Any existing file at path is overwritten.
    PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(path)));
    ArrayList posOrdTree = tree.childrenBeforeParents();
    HashMap iNodeToIdxMap = UtilMap.indexMap(posOrdTree);
    pw.println("dtree " + posOrdTree.size());
    // Nodes are numbered in children-before-parents order, so each "I" line points at earlier
    // lines.
    for (Object node : posOrdTree) {
      Node curr = (Node)node;
      // A leaf line prints the leaf's integer itself, not a position in a list.
      if (curr.numOutgoingEdges() == 0)
        pw.println("L " + ((Dtree)curr).fObject);
      else
        pw.println("I " + iNodeToIdxMap.get(curr.nthChild(0)) + " " + iNodeToIdxMap.get(curr.nthChild(1)));
    }
    pw.close();
  }

  /**
   * Build a clause dtree from a dtree over the pots. Each pot is expanded into the
   * indices of its occurrences in lhs and rhs, with rhs ids incremented by the size
   * of lhs.
   *
   * @param potList
   * @param lhs
   * @param rhs
   * @param aDtGen
   * @return The clause dtree
   * @throws Exception
   */
  public static Dtree<Integer> clauseDtree(
      Random aRandom, Converter<Var> aConverter, List<Pot> potList, ArrayList<Pot> lhs, ArrayList<Pot> rhs, DtGenerator aDtGen)
      throws Exception {
    // Every pot in lhs and rhs must also be in potList. Otherwise get() returns null and the add
    // throws.
    HashMap<Pot, HashSet<Integer>> potToAssignments = new HashMap<Pot, HashSet<Integer>>();
    // Example: with lhs of size 3, rhs position 1 gets id 4, so ids from the two lists never
    // collide. A pot in both lists gets ids from each.
    for (Pot pot : potList)
      potToAssignments.put(pot, new HashSet<Integer>());
    // Indices of lhs
    for (int n = 0; n < lhs.size(); n++)
      potToAssignments.get(lhs.get(n)).add(n);
    // Indices of rhs, offset by the size of lhs
    for (int n = 0; n < rhs.size(); n++)
      potToAssignments.get(rhs.get(n)).add(lhs.size() + n);
    // The tree is built over potList. Each leaf is then expanded into its set of clause ids.
    Dtree<Scope> dTree = aDtGen.generate(aRandom, aConverter, potList);
    return Dtree.targetDtreeExpand(dTree, potToAssignments);
  }

}
