/*
 * Computes summary counts for the graph reachable from the given top nodes once, in the
 * constructor, using Node's traversal queries, and keeps per-class counts from Util.typeStatistics
 * for lookup and printing. Later changes to the graph are not reflected in the stored values.
 */
package mark.core.rdag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

import mark.core.util.Util;

public class Statistics {
  // In constructor filled fields.
  private int fNumNodes;
  private int fNumEdges;
  private int fNumRoots;
  private int fNumSinks;
  private int fNumNodesBothRootAndSink;
  private int fNumNodesNeitherRootNorSink;

  private SortedMap<Class<?>, Integer> fMap;

  public Statistics(Collection<Node> terminals) throws Exception {
    ArrayList<Node> ptop = Node.childrenBeforeParentsFromTopNodes(terminals);
    // Roots are chosen only among the terminals: those that are not a child of any reachable node.
    HashSet<Node> roots = Node.rootsFromTopNodes(terminals);
    HashSet<Node> sinks = Node.sinksFromTopNodes(terminals);
    fNumEdges = Node.numEdges(terminals);
    fNumNodes = ptop.size();
    fNumRoots = roots.size();
    fNumSinks = sinks.size();

    // For example an isolated top with no children is both a root and a sink.
    HashSet<Node> nodesBothRootAndSink = new HashSet<Node>(roots);
    nodesBothRootAndSink.retainAll(sinks);
    fNumNodesBothRootAndSink = nodesBothRootAndSink.size();

    // Every reachable node, minus roots and sinks, leaves the nodes that have both a parent and a
    // child.
    HashSet<Node> nodesNeitherRootNorSink = new HashSet<Node>(ptop);
    nodesNeitherRootNorSink.removeAll(roots);
    nodesNeitherRootNorSink.removeAll(sinks);
    fNumNodesNeitherRootNorSink = nodesNeitherRootNorSink.size();

    fMap = Util.typeStatistics(ptop);
  }

  public int numNodes() { return fNumNodes; }

  public int numEdges() { return fNumEdges; }

  public int numRoots() { return fNumRoots; }

  public int numSinks() { return fNumSinks; }

  public int numBothRootAndSink() {return fNumNodesBothRootAndSink; }

  public int numNeitherRootNorSink() {return fNumNodesNeitherRootNorSink; }

  public int numInternalNodes() {
    // Every reachable node with at least one outgoing edge counts, roots included, since only
    // sinks are subtracted.
    return fNumNodes - fNumSinks;
  }

   public SortedSet<Class<?>> nodeTypes() {
    // A sorted copy, since the key set of the unmodifiable map is no SortedSet.
    SortedSet<Class<?>> types = new TreeSet<Class<?>>(fMap.comparator());
    types.addAll(fMap.keySet());
    return types;
  } 

  public int simpleCountOfClass(Class<?> _class) {
   return Util.simpleCountOfClass(fMap, _class);
  }

  public int countOfClass(Class<?> _class) {
    return Util.countOfClass(fMap, _class);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Class<?> argType : fMap.keySet())
      sb.append(argType.getName() + "\t: " + simpleCountOfClass(argType) + "\n");
    sb.append("Nodes\t: " + numNodes() + "\n");
    sb.append("Edges\t: " + numEdges() + "\n");
    sb.append("Roots\t: " + numRoots() + "\n");
    sb.append("Sinks\t: " + numSinks() + "\n");
    sb.append("BothRootAndSink\t: " + numBothRootAndSink() + "\n");
    sb.append("NeitherRootNorSink\t: " + numNeitherRootNorSink() + "\n");
    return mark.core.text.Util.alignFields(sb.toString(), "\t", ' ', 2);
  }

}
