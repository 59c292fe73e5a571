/*
 * Base for childless nodes: cloning returns the leaf itself, structural rewrites leave it
 * unchanged, and both string forms are its label.
 */
package mark.reason.plg;

public abstract class NodeLeaf
extends Node
{
    /**
     * A leaf has no children, so any index yields null.
     */
    public Node nthCastedChild(int i)
    {
        return null;
    }

    public Node clone(Node[] children)
    {
        return this;
    }

    public String toPrefixString()
    {
        return toInfixString();
    }

    public String toInfixString()
    {
        return label();
    }

    protected Node simplifyConnectivesHelper(Node[] children)
    {
        return this;
    }

    protected Node notAndOrPlgHelper(Node[] children)
    throws Exception
    {
        return this;
    }
}
