package mark.core.rdag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A node is either a leaf holding fObject or an internal node with exactly two children. fIsLeaf
 * decides which of the two sets of members is meaningful.
 */
public class Dtree<T> extends Node {

    public boolean fIsLeaf;

    // Members for leaf nodes:
    public T fObject;

    // Members for internal nodes:
    protected Dtree<T> fLeft;
    protected Dtree<T> fRight;

    /**
     * Creates a new full binary tree whose root node's left child is specified
     * by the first parameter, whose root node's right child is specified by the
     * second parameter.
     */
    public Dtree(Dtree<T> left, Dtree<T> right) {
        fIsLeaf = false;
        fLeft = left;
        fRight = right;
    }

    public Dtree(T object) {
        fIsLeaf = true;
        fObject = object;
    }

    public boolean isLeaf() {
        return fIsLeaf;
    }

    public boolean isInternal() {
        return !isLeaf();
    }

    public Dtree left() {
        return fLeft;
    }

    public Dtree right() {
        return fRight;
    }

    @Override
    public int numOutgoingEdges() {
        if (isLeaf()) {
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public Node nthChild(int i) {
        // Any index other than 0 returns the right child. On a leaf, both children are null.
        if (i == 0) return fLeft;
        else return fRight;
    }

    /**
     * Builds a full binary tree whose leaf nodes are exactly the elements of the
     * specified collection. Nodes are paired in order; each new internal node is
     * appended and paired again until a single root remains.
     *
     * @param nodes A non-empty collection of tree nodes.
     * @return The root of the built tree.
     * @throws Exception when the passed collection is empty.
     */
    public static Dtree fullBinaryTree(Collection<? extends Dtree> nodes) throws Exception {
        if (nodes.isEmpty()) {
            throw new Exception("Empty list of nodes!");
        }
        // n leaves need n-1 internal nodes, so 2n-1 slots hold the whole tree and the root ends up
        // in the last slot.
        Dtree[] bfsTree = new Dtree[2 * nodes.size() - 1];

        int i = 0;
        for (Dtree node : nodes) {
            bfsTree[i++] = node;
        }
        int newend = nodes.size();

        // newend grows inside the loop, so new internal nodes are paired again. With leaves A, B,
        // C: slot 3 = (A,B), slot 4 = (C,(A,B)), and the loop stops at j=4. A single leaf is
        // returned as is.
        for (int j = 0; j < newend - 1; j += 2) {
            bfsTree[newend++] = new Dtree(bfsTree[j], bfsTree[j + 1]);
        }
        return bfsTree[bfsTree.length - 1];
    }

    /**
     * Returns a dtree which gives expansion of the given dtree.
     *
     * @param target       A target Dnode tree, for which the expansion must be computed.
     * @param typeAndLabel Maps each leaf object to a set of objects that replace it.
     * @return The expanded tree, or null when every leaf maps to an empty set.
     * @throws Exception for example when a leaf object has no entry in typeAndLabel.
     */
    public static Dtree targetDtreeExpand(Dtree target, Map typeAndLabel) throws Exception {
        ArrayList<Dtree> childrenFirst = (ArrayList) target.childrenBeforeParents();
        ArrayList<Dtree> nodes = new ArrayList<Dtree>();
        // Nodes are keyed by identity, since neither Dtree nor Node overrides equals or hashCode.
        HashMap<Dtree, Dtree> nodeMap = new HashMap<Dtree, Dtree>();

        // Children come before parents, so both children are already in nodeMap when their parent
        // is visited. The root comes last.
        for (Dtree node : childrenFirst) {
            if (node.isLeaf()) {
                // A leaf object with no entry gives a null set, and isEmpty then throws.
                Set labelList = (Set) typeAndLabel.get(node.fObject);
                if (labelList.isEmpty()) {
                    nodeMap.put(node, null);
                } else {
                    // Reusing the list works because fullBinaryTree copies its elements into its
                    // own array.
                    nodes.clear();
                    for (Object aLabelList : labelList) {
                        nodes.add(new Dtree<Object>(aLabelList));
                    }
                    nodeMap.put(node, Dtree.fullBinaryTree(nodes));
                }
            } else {
                Dtree left = nodeMap.get(node.nthChild(0));
                Dtree right = nodeMap.get(node.nthChild(1));
                // Empty subtrees vanish. An internal node with one empty side is replaced by the
                // other side rather than wrapped.
                if (left == null && right == null) {
                    nodeMap.put(node, null);
                } else if (left == null) {
                    nodeMap.put(node, right);
                } else if (right == null) {
                    nodeMap.put(node, left);
                } else {
                    nodeMap.put(node, new Dtree<Dtree>(left, right));
                }
            }
        }

        return nodeMap.get(childrenFirst.get(childrenFirst.size() - 1));
    }

    // Builds a copy of the target tree whose leaf objects are replaced by their images in typeAndLabel.
    public static Dtree targetDtree(Dtree target, Map typeAndLabel) throws Exception {
        ArrayList<Dtree> childrenFirst = (ArrayList) target.childrenBeforeParents();

        HashMap<Dtree, Dtree> nodeMap = new HashMap<Dtree, Dtree>();

        for (Dtree node : childrenFirst) {
            if (node.isLeaf()) {
                nodeMap.put(node, new Dtree<Object>(typeAndLabel.get(node.fObject)));
            } else {
                // A subtree shared in target stays shared in the copy, since each original node
                // maps to exactly one new node.
                nodeMap.put(node, new Dtree<Dtree>(nodeMap.get(node.nthChild(0)), nodeMap.get(node.nthChild(1))));
            }
        }

        return nodeMap.get(childrenFirst.get(childrenFirst.size() - 1));
    }

    @Override
    public String toString() {
        if (fIsLeaf) {
            // Recursive. A leaf whose object is null throws here.
            return fObject.toString();
        } else {
            return "(" + fLeft.toString() + "," + fRight.toString() + ")";
        }
    }


}
