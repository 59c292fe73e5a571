/*
 * Equivalence over any number of children, true exactly when all children have the same truth
 * value, with rewrites into AND/OR form.
 */
package mark.reason.plg;

import java.util.Collection;
import java.util.Map;

public class NodeEquivalent
extends NodeMultipleChild
{
    public NodeEquivalent(Node lhs, Node rhs)
    {
        super(new Node[] {lhs, rhs});
    }

    public NodeEquivalent(Node... children) {
        super(children);
    }

    public NodeEquivalent(Collection children) {
        super(children);
    }
    
    public String label() {
        return "<->";
    }
    
    public Node clone(Node[] children) {
        return new NodeEquivalent(children);
    }
    
    /**
     * Compares each child with its predecessor, so the values true, true, false return false at
     * the third; zero or one child gives true.
     */
    protected boolean modelTestHelper(boolean[] childValues, Map assignment) {
        for(int i=1; i<childValues.length; i++) {
            if(childValues[i] != childValues[(i-1)]) return false;
        }
        
        return true;
    }
    
    protected Node reduceHelper(Node[] children) {
        return clone(children);
    }
    
    protected Node simplifyConnectivesHelper(Node[] children) {
        // With fewer than two children there is nothing to equate, so the result is true;
        // otherwise a <-> b <-> c becomes (a <-> b) ^ (a <-> c).
        if(numOutgoingEdges() < 2) {
            return NodeTrue.INSTANCE;
        } else {    
            Node[] newChildren = new Node[(numOutgoingEdges()-1)];
            
            // pair the first child with each of the others
            for(int i=0; i<newChildren.length; i++) {
                newChildren[i] = new NodeEquivalent(new Node[] {children[0], children[i + 1]});
            }
            
            return new NodeAnd(newChildren);
        }
    }
    
    /**
     * Expands into (all children true) or (all children false); the copy keeps the negations out
     * of the array used for the first conjunction.
     */
    protected Node notAndOrPlgHelper(Node[] children) 
    throws Exception 
    {
        Node[] negatedChildrenOfChildren = children.clone();
        
        for(int i=0; i<negatedChildrenOfChildren.length; i++) {
            negatedChildrenOfChildren[i] = new NodeNot(negatedChildrenOfChildren[i]);
        }
        
        return new NodeOr(
                new NodeAnd(children),
                new NodeAnd(negatedChildrenOfChildren)
        );
    }
}
