/*
 * Constant false leaf held as one shared instance, which condition, rename and reduce return
 * unchanged.
 */
package mark.reason.plg;

import java.util.Map;

import mark.core.util.Singleton;

public class NodeFalse
extends NodeLeaf
implements Singleton
{
    private NodeFalse()
    {
    }

    public static NodeFalse INSTANCE = new NodeFalse();

    /**
     * The hash comes from Boolean.FALSE, a fixed value independent of object identity.
     */
    protected int computeHash()
    {
        return Boolean.FALSE.hashCode();
    }

    public String label()
    {
        return "false";
    }

    protected boolean modelTestHelper(boolean[] childValues, Map assignment)
    {
        return false;
    }

    protected Node conditionHelper(Node[] children, Map assignment)
    {
        return this;
    }

    protected Node renameHelper(Node[] children, Map nameChanger)
    {
        return this;
    }

    protected Node reduceHelper(Node[] newChildren)
    {
        return this;
    }
}
