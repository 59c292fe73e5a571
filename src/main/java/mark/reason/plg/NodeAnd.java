/*
 * Conjunction over any number of children: true when all children are true, with rules for
 * dropping constants, flattening and splitting into binary form.
 */
package mark.reason.plg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class NodeAnd
extends NodeMultipleChild
{
    public NodeAnd(Node... children)
    {
        super(children);
    }

    public NodeAnd(Collection children)
    {
        super(children);
    }

    public String label()
    {
        return "^";
    }

    public Node clone(Node[] children)
    {
        return new NodeAnd(children);
    }

    protected boolean modelTestHelper(boolean[] childValues, Map assignment)
    {
        for (int i = 0; i < childValues.length; i++)
        {
            if (!childValues[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Drops true children, returns false as soon as any child is false, and lifts the children of
     * a nested AND into this one. The children are already reduced, so lifting one level suffices.
     * An empty result means true, and a single child is returned alone. Example: [true, (a ^ b),
     * c] becomes (a ^ b ^ c).
     */
    protected Node reduceHelper(Node[] children)
    {
        ArrayList newChildren = new ArrayList();

        for (int i = 0; i < children.length; i++)
        {
            if ((children[i] instanceof NodeFalse))
            {
                return NodeFalse.INSTANCE;
            }
            else if ((children[i].getClass() == getClass()))
            {
                for (int j = 0; j < children[i].numOutgoingEdges(); j++)
                {
                    newChildren.add(children[i].nthChild(j));
                }
            }
            else if (!(children[i] instanceof NodeTrue))
            {
                newChildren.add(children[i]);
            }
        }

        if (newChildren.isEmpty())
        {
            return NodeTrue.INSTANCE;
        }
        else if (newChildren.size() == 1)
        {
            return (Node) newChildren.get(0);
        }
        else
        {
            return clone(toNodeArray(newChildren));
        }
    }

    /**
     * Builds a right-nested chain from the back, so [a, b, c] becomes a ^ (b ^ c). Reusing temp
     * and overwriting children works because the NodeAnd constructor copies the array it is given.
     */
    protected Node simplifyConnectivesHelper(Node[] children)
    {
        if (children.length == 0)
        {
            return NodeTrue.INSTANCE;
        }
        else if (children.length == 1)
        {
            return children[0];
        }
        else
        {
            Node[] temp = new Node[2];

            for (int j = children.length - 2; j >= 0; j--)
            {
                temp[0] = children[j];
                temp[1] = children[(j + 1)];

                children[j] = new NodeAnd(temp);
            }

            return children[0];
        }
    }

    protected Node notAndOrPlgHelper(Node[] children)
    throws Exception
    {
        return new NodeAnd(children);
    }
}
