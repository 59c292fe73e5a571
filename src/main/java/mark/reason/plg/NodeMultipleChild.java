/*
 * Connective holding an array of children, with condition rebuilding and the two string forms
 * shared by AND, OR and equivalence.
 */
package mark.reason.plg;

import java.util.Collection;
import java.util.Map;

public abstract class NodeMultipleChild
extends NodeInternal
{
    private Node[] fChildren;

    /**
     * The array is copied, so callers may reuse or overwrite the array they pass.
     */
    protected NodeMultipleChild(Node... children)
    {
        fChildren = children.clone();
    }

    /**
     * Elements are cast to plg Node in iteration order.
     */
    protected NodeMultipleChild(Collection<mark.core.rdag.Node> children)
    {
        fChildren = new Node[children.size()];

        int i = 0;

        for (mark.core.rdag.Node child : children) {
            fChildren[i++] = (Node) child;
        }
    }

    public int numOutgoingEdges()
    {
        return fChildren.length;
    }

    public Node nthCastedChild(int i)
    {
        return fChildren[i];
    }

    /**
     * Only rebuilds over the conditioned children; constants are left in place.
     */
    protected Node conditionHelper(Node[] children, Map assignment)
    {
        return clone(children);
    }

    /**
     * Prints the label first, for example (^ a b).
     */
    public String toPrefixString()
    {
        StringBuilder s = new StringBuilder();

        s.append("(");
        s.append(label());
        for (int i = 0; i < numOutgoingEdges(); i++)
        {
            s.append(" ");
            s.append(nthCastedChild(i).toPrefixString());
        }
        s.append(")");

        return s.toString();
    }

    /**
     * Places the label between children, for example (a^b^c); no children gives ().
     */
    public String toInfixString()
    {
        StringBuilder s = new StringBuilder();

        s.append("(");
        for (int i = 0; i < numOutgoingEdges(); i++)
        {
            s.append(nthCastedChild(i).toInfixString());

            if (i != numOutgoingEdges() - 1)
            {
                s.append(label());
            }
        }
        s.append(")");

        return s.toString();
    }
}
