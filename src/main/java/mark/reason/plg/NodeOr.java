/*
 * Disjunction over any number of children, mirroring NodeAnd with the roles of true and false
 * swapped.
 */
package mark.reason.plg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class NodeOr
extends NodeMultipleChild
{
    public NodeOr(Node... children)
    {
        super(children);
    }

    public NodeOr(Collection children)
    {
        super(children);
    }

    public String label()
    {
        return "v";
    }

    public Node clone(Node[] children)
    {
        return new NodeOr(children);
    }

    /**
     * Returns true at the first true child; no children gives false.
     */
    protected boolean modelTestHelper(boolean[] childValues, Map assignment)
    {
        for (int i = 0; i < childValues.length; i++)
        {
            if (childValues[i] == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * A true child makes the whole disjunction true, false children are dropped, and nested ORs
     * are lifted one level. An empty result is false, and a single child is returned alone.
     * Example: [false, (a v b), c] becomes (a v b v c).
     */
    protected Node reduceHelper(Node[] children)
    {
        ArrayList newChildren = new ArrayList();

        for (int i = 0; i < children.length; i++) {
            if ((children[i] instanceof NodeTrue))
            {
                return NodeTrue.INSTANCE;
            }
            else if ((children[i].getClass() == getClass()))
            {
                for (int j = 0; j < children[i].numOutgoingEdges(); j++)
                {
                    newChildren.add(children[i].nthChild(j));
                }
            }
            else if (!(children[i] instanceof NodeFalse))
            {
                newChildren.add(children[i]);
            }
        }

        if (newChildren.isEmpty()) {
            return NodeFalse.INSTANCE;
        }
        else if (newChildren.size() == 1) {
            return (Node) newChildren.get(0);
        } else {    
            return clone(toNodeArray(newChildren));
        }
    }

    /**
     * Turns [a, b, c] into a v (b v c), working from the back; temp can be reused because NodeOr
     * copies the array it is given. No children gives false.
     */
    protected Node simplifyConnectivesHelper(Node[] children) {
        if(children.length == 0) {
            return NodeFalse.INSTANCE;
        } else if (children.length == 1) {
            return children[0];
        } else {
            Node[] temp = new Node[2];
            
            for (int j = children.length - 2; j >= 0; j--) {
                temp[0] = children[j];
                temp[1] = children[j+1];
                children[j] = new NodeOr(temp);
            }
            
            return children[0];
        }
    }

    protected Node notAndOrPlgHelper(Node[] children) 
    throws Exception 
    {
        return new NodeOr(children);
    }
}
