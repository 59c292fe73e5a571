/*
 * Runs graph queries over a directed acyclic graph whose nodes expose their children only through
 * numOutgoingEdges and nthChild. Almost every query first builds a children-before-parents
 * ordering from a collection of top nodes with a depth-first helper, then makes one pass over that
 * list: counting nodes and edges, finding roots, sinks and ancestors, sizing the unfolded tree,
 * copying, or writing an OmniGraffle AppleScript. That ordering means a node's children already
 * have their entries in a per-node map when the node itself is handled, and copy, numTreeNodes and
 * the script generator depend on this. Each instance method wraps the static form, passing a
 * singleton collection holding this node.
 */
package mark.core.rdag;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import mark.core.util.UtilMap;

public abstract class Node {

    protected Node() {
    }

    /**
     * By default a node has no children and so counts as a sink; a subclass must override this
     * together with nthChild so that nthChild answers every index below this count.
     */
    public int numOutgoingEdges() {
        return 0;
    }

    public Node nthChild(int i) {
        return null;
    }

    /**
     * Gets, in child order, the value the map holds for each child; a child with no entry adds
     * null to the list.
     */
    public <T> ArrayList<T> traversalObjects(Map<Node, T> nodeObjectMap) {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < numOutgoingEdges(); i++) {
            list.add(nodeObjectMap.get(nthChild(i)));
        }
        return list;
    }

    public BigInteger[] traversalBigInts(Map<Node, BigInteger> nodeIntMap) {
        BigInteger[] traversalInts = new BigInteger[numOutgoingEdges()];
        for (int i = 0; i < numOutgoingEdges(); i++) {
            traversalInts[i] = nodeIntMap.get(nthChild(i));
        }
        return traversalInts;
    }

    /**
     * The primitive array is filled by unboxing the map values, so here and in traversalInts and
     * traversalDoubles a child with no map entry throws NullPointerException.
     */
    protected boolean[] traversalBooleans(Map<Node, Boolean> nodeBooleanMap) {
        boolean[] traversalBooleans = new boolean[numOutgoingEdges()];
        for (int i = 0; i < traversalBooleans.length; i++) {
            traversalBooleans[i] = nodeBooleanMap.get(nthChild(i));
        }
        return traversalBooleans;
    }

    protected int[] traversalInts(Map<Node, Integer> nodeIntMap) {
        int[] traversalInts = new int[numOutgoingEdges()];
        for (int i = 0; i < traversalInts.length; i++) {
            traversalInts[i] = nodeIntMap.get(nthChild(i));
        }
        return traversalInts;
    }

    protected double[] traversalDoubles(Map<Node, Double> nodeDoubleMap) {
        double[] traversalDoubles = new double[numOutgoingEdges()];
        for (int i = 0; i < traversalDoubles.length; i++) {
            traversalDoubles[i] = nodeDoubleMap.get(nthChild(i));
        }
        return traversalDoubles;
    }

    // Helper function for childrenBeforeParentsXXX methods.
    private static <T extends Node>
    void childrenBeforeParentsHelper(HashSet<T> visited, T node, ArrayList<T> topologicalOrderingOfNode) throws Exception {
        // A node is marked before its children are visited, so a node shared by several parents is
        // listed only once.
        if (visited.contains(node)) {
            return;
        } else {
            visited.add(node);
            for (int i = 0; i < node.numOutgoingEdges(); i++) {
                childrenBeforeParentsHelper(visited, (T) node.nthChild(i), topologicalOrderingOfNode);
            }
            // The node is appended after all its children (post-order), which gives
            // children-before-parents order. Example: root r with children a and b, where b also
            // has child a, gives the list [a, b, r].
            topologicalOrderingOfNode.add(node);
        }
    }

    public ArrayList<Node> childrenBeforeParents() throws Exception {
        return childrenBeforeParentsFromTopNodes(Collections.singleton(this));
    }

    /**
     * @return Topological ordering (children before parents) of all nodes reachable
     * from the passed top nodes.
     */
    public static <T extends Node> ArrayList<T> childrenBeforeParentsFromTopNodes(Collection<T> terminals) throws Exception {
        ArrayList<T> topsort = new ArrayList<T>();
        HashSet<T> visited = new HashSet<T>();
        // One visited set is shared by all tops, so nodes reachable from several tops appear once,
        // placed where the first top in iteration order reached them.
        for (T terminal : terminals) {
            childrenBeforeParentsHelper(visited, terminal, topsort);
        }
        return topsort;
    }

    public ArrayList<Node> parentsBeforeChildren() throws Exception {
        return parentsBeforeChildrenFromTopNodes(Collections.singleton(this));
    }

    public static ArrayList<Node>
    parentsBeforeChildrenFromTopNodes(Collection<Node> terminals) throws Exception {
        ArrayList<Node> ptop = childrenBeforeParentsFromTopNodes(terminals);
        // Reversing the post-order list puts every parent before its children.
        Collections.reverse(ptop);
        return ptop;
    }

    public static <T extends Node> HashMap<T, T> nodeToParentMapFromTopNodes(Collection<T> terminals) throws Exception {
        HashMap<T, T> map = new HashMap<T, T>();
        ArrayList<T> topList = childrenBeforeParentsFromTopNodes(terminals);
        // When a node has several parents, each later parent in the ordering overwrites the
        // earlier entry, so a child maps to just one of them; a node that is no node's child gets
        // no key.
        for (T aTop : topList) {
            for (int i = 0; i < aTop.numOutgoingEdges(); i++) {
                map.put((T) aTop.nthChild(i), aTop);
            }
        }
        return map;
    }

    public HashMap<Node, Node> nodeToParentMap() throws Exception {
        return nodeToParentMapFromTopNodes(Collections.singleton(this));
    }

    public static HashSet<Node>
    rootsHelper(Collection<Node> allnodes, Collection<Node> maximals) {
        // Works on a copy so the caller's collection is left unchanged; every node that is a child
        // of some node in maximals is removed, and what remains are the roots.
        HashSet<Node> allnodesClone = new HashSet<Node>(allnodes);
        for (Node maximal : maximals) {
            for (int i = 0; i < maximal.numOutgoingEdges(); i++) {
                allnodesClone.remove(maximal.nthChild(i));
            }
        }
        return allnodesClone;
    }

    public static HashSet<Node>
    rootsFromTopNodes(Collection<Node> tops) throws Exception {
        // Only the tops are candidates, while every reachable node may count as a parent; for
        // example tops {a, b} where b is a child of a give roots {a}.
        return rootsHelper(tops, childrenBeforeParentsFromTopNodes(tops));
    }

    private static HashSet<Node> sinksHelper(Collection<Node> allnodes) {
        HashSet<Node> sinks = new HashSet<Node>();
        for (Node current : allnodes) {
            if (current.numOutgoingEdges() == 0) {
                sinks.add(current);
            }
        }
        return sinks;
    }

    public static HashSet<Node> sinksFromTopNodes(Collection<Node> tops) throws Exception {
        return sinksHelper(childrenBeforeParentsFromTopNodes(tops));
    }

    public HashSet<Node> sinks() throws Exception {
        return sinksHelper(childrenBeforeParents());
    }

    public static HashSet<Node> ancestors(Collection<Node> tops, Collection<Node> seeds) throws Exception {
        // Seeds count as their own ancestors, and seeds not reachable from tops are still
        // returned.
        HashSet<Node> result = new HashSet<Node>(seeds);
        ArrayList<Node> ptop = childrenBeforeParentsFromTopNodes(tops);
        // Because children come first, whether each child is in the result is already settled when
        // its parent is checked, so one pass is enough; the break stops at the first child found.
        for (Node o : ptop) {
            for (int i = 0; i < o.numOutgoingEdges(); i++) {
                if (result.contains(o.nthChild(i))) {
                    result.add(o);
                    break;
                }
            }
        }
        return result;
    }

    public HashSet<Node> ancestors(Collection<Node> seeds) throws Exception {
        return ancestors(Collections.singleton(this), seeds);
    }

    public static Statistics
    statistics(Collection<Node> tops) throws Exception {
        return new Statistics(tops);
    }

    public Statistics statistics() throws Exception {
        return statistics(Collections.singleton(this));
    }

    public static int numNodes(Collection<Node> terminals) throws Exception {
        return childrenBeforeParentsFromTopNodes(terminals).size();
    }

    public int numNodes() throws Exception {
        return numNodes(Collections.singleton(this));
    }

    private static int numEdgesHelper(Collection<Node> allnodes) {
        int count = 0;
        for (Node current : allnodes) {
            count += current.numOutgoingEdges();
        }
        return count;
    }

    public static int numEdges(Collection<Node> tops) throws Exception {
        return numEdgesHelper(childrenBeforeParentsFromTopNodes(tops));
    }

    public int numEdges() throws Exception {
        return numEdges(Collections.singleton(this));
    }

    public static int numTreeNodes(Collection<Node> tops) throws Exception {
        ArrayList<Node> ptop = childrenBeforeParentsFromTopNodes(tops);
        Map<Node, Integer> subtreeSize = new HashMap<Node, Integer>();
        // Each subtree size is one plus the sum of its children's sizes, so a shared node counts
        // once per path to it. Example: root r whose two edges both lead to leaf x gives x 1 and r
        // 3, while numNodes gives 2.
        for (Node node : ptop) {
            int size = 1;
            for (int i = 0; i < node.numOutgoingEdges(); i++) {
                size += subtreeSize.get(node.nthChild(i));
            }
            subtreeSize.put(node, size);
        }
        int totalSize = 0;
        // Each top adds its whole unfolded size, so a node reachable from two tops is counted in
        // both.
        for (Node top : tops) totalSize += subtreeSize.get(top);
        return totalSize;
    }

    public int numTreeNodes() throws Exception {
        return numTreeNodes(Collections.singleton(this));
    }

    public static int numTreeEdges(Collection<Node> tops) throws Exception {
        // A forest of n nodes in t trees has n-t edges, so 3 unfolded nodes in one tree give 2.
        return numTreeNodes(tops) - tops.size();
    }

    public int numTreeEdges() throws Exception {
        return numTreeEdges(Collections.singleton(this));
    }

    public Node copy(NodeCopier copier) throws Exception {
        // Copies the graph reachable from this node alone, so the result list holds just this
        // node's copy.
        return copy(Collections.singleton(this), copier).get(0);
    }

    /**
     * Facilitate to copy a directed acyclic graph to another place.
     */
    public static ArrayList<Node>
    copy(Collection<Node> tops, NodeCopier copier) throws Exception {
        // Children-first order lets the copier look up the copies of a node's children in the map
        // it is handed, and each reachable node is passed to the copier exactly once.
        ArrayList<Node> ptop = Node.childrenBeforeParentsFromTopNodes(tops);
        HashMap<Node, Node> ptopCopy = new HashMap<Node, Node>();
        for (Node ptopNode : ptop) {
            ptopCopy.put(ptopNode, copier.copy(ptopNode, ptopCopy));
        }
        return UtilMap.valuesAsList(tops, ptopCopy);
    }

    // AppleScript prologue: defines the newLine handler and opens the first canvas of OmniGraffle.
    public static final String SCRIPT_HEADER =
            "on newLine(id1, id2, labelText, lineStyle)\n" +
                    "  tell first document of application \"OmniGraffle Professional\"\n" +
                    "    tell first canvas\n" +
                    "      make new line at end of graphics with properties {line type:curved}\n" +
                    "      set source of graphic -1 to shape id id1\n" +
                    "      set destination of graphic -1 to shape id id2\n" +
                    "      set stroke pattern of graphic -1 to lineStyle\n" +
                    "      if labelText is not \"\" then\n" +
                    "        make new shape at end of graphics with properties {text:{{size:9, text:labelText}}, autosizing:full, draws stroke:false, draws shadow:false}\n" +
                    "        set labelConnection of graphic -1 to graphic -2\n" +
                    "      end if\n" +

                    "    end tell\n" +
                    "  end tell\n" +
                    "end newLine\n" +

                    "tell first document of application \"OmniGraffle Professional\"\n" +
                    "  activate\n" +
                    "  tell first canvas\n";

    /**
     * Issues the layout command, then closes the canvas and document tell blocks that
     * SCRIPT_HEADER opened, so it must follow the header and the per-node lines.
     */
    public static final String SCRIPT_FOOTER =
            "    layout\n" +
                    "  end tell\n" +
                    "end tell";

    public String toGraffleScript(ScriptInformation descriptor) throws Exception {
        return toGraffleScriptFromTopNodes(Collections.singleton(this), descriptor);
    }

    /**
     * Generates an OmniGraffle AppleScript that draws one shape per node and one line per outgoing edge.
     */
    public static String toGraffleScriptFromTopNodes(Collection<Node> tops, ScriptInformation descriptor) throws Exception {
        StringBuilder script = new StringBuilder();
        script.append(SCRIPT_HEADER);

        ArrayList<Node> ptop = childrenBeforeParentsFromTopNodes(tops);
        // Starting at -1 makes the first shape variable node0, and i equals the position of the
        // node in the ordering.
        int i = -1;
        // Maps each already drawn node to the index of its shape variable in the script.
        Map<Node, Integer> nodeToLineMapping = new HashMap<Node, Integer>();
        // Children are handled before their parents, so every child already has a shape variable
        // and an entry in nodeToLineMapping when a parent draws its lines to it.
        for (Node node : ptop) {
            i += 1;
            script.append("    set node" + i + " to id of (make new shape at end of graphics with properties {" +
                    descriptor.nodeProperties(node) + "})\n");

            // Collect child nodes; when edges are combined, later duplicates of a child are erased.
            Node[] children = new Node[node.numOutgoingEdges()];

            for (int j = 0; j < children.length; j++) {
                children[j] = node.nthChild(j);
            }

            for (int j = 0; j < children.length; j++) {
                Node child = children[j];
                // A null entry is either a child erased by an earlier duplicate or a null returned
                // by nthChild; neither gets a line.
                if (child != null) {
                    String label = "";
                    if (descriptor.drawOutgoingEdgeLabels(node)) {
                        label = descriptor.ithOutgoingEdgeLabel(node, j);
                    }
                    // Later entries equal by identity to this child are merged into its one line:
                    // labels are joined with U and those entries nulled. Example: children [x, y,
                    // x] labelled a, b, c give a line to x labelled aUc and a line to y labelled
                    // b, both styled by the first occurrence's index.
                    if (descriptor.combineOutgoingEdges(node)) {
                        for (int k = j + 1; k < children.length; k++) {
                            if (children[j] == children[k]) {
                                if (descriptor.drawOutgoingEdgeLabels(node)) {
                                    label += "U" + descriptor.ithOutgoingEdgeLabel(node, k);
                                }
                                children[k] = null;
                            }
                        }
                    }
                    script.append("    tell me to newLine (node" + i + ", node" +
                            nodeToLineMapping.get(child) + ", \"" + label + "\"," +
                            descriptor.ithOutgoingEdgeStyle(node, j).omniId() + ")\n");
                }
            }
            // The index is recorded only after this node's lines are written, for use by the
            // parents that come later.
            nodeToLineMapping.put(node, i);
        }

        script.append(SCRIPT_FOOTER);

        return script.toString();
    }

}
