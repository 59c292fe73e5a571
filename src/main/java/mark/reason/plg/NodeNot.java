/*
 * Negation of a single child; it is evaluated as the opposite of the child, and conditioned and
 * rewritten by rebuilding over the processed child.
 */
package mark.reason.plg;

import java.util.Map;

public class NodeNot
extends NodeInternal
{
    private Node fChild;

    public NodeNot(Node c) {
        fChild = c;
    }

    public String label() {
        return "~";
    }

    public int numOutgoingEdges() {
        return 1;
    }

    /**
     * The index is ignored because there is only one child.
     */
    public Node nthCastedChild(int i) {
        return fChild;
    }

    public Node child() {
        return fChild;
    }

    /**
     * childValues holds exactly one entry, the child's value.
     */
    protected boolean modelTestHelper(boolean[] childValues, Map assignment) {
        return !childValues[0];
    }

    protected Node conditionHelper(Node[] children, Map assignment) {
        return new NodeNot(children[0]);
    }

    /**
     * The prefix form has no space after the sign, for example (~a), while the infix form below
     * gives (~ a).
     */
    public String toPrefixString() {
        return "(~" + this.child().toPrefixString() + ")";
    }

    public String toInfixString() {
        return "(" + label() + " " + this.child().toInfixString() + ")";
    }

    public Node clone(Node[] children) {
        return new NodeNot(children[0]);
    }
    
    /**
     * Because the child is already reduced, a double negation is removed by returning the
     * grandchild, and a negated constant flips; any other child is simply wrapped again.
     */
    protected Node reduceHelper(Node[] children) {
        if ((children[0] instanceof NodeNot)) {
            return children[0].nthCastedChild(0);
        } else if ((children[0] instanceof NodeFalse)) {
            return NodeTrue.INSTANCE;
        } else if ((children[0] instanceof NodeTrue)) {
            return NodeFalse.INSTANCE;
        } else {    
            return new NodeNot(children[0]);
        }
    }

    protected Node simplifyConnectivesHelper(Node[] children) {
        return new NodeNot(children[0]);
    }

    protected Node notAndOrPlgHelper(Node[] children)
    throws Exception
    {
        return new NodeNot(children[0]);
    }
}
