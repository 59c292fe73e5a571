/*
 * Atom over a binary variable that holds when the variable is assigned 1 and prints as the
 * variable's name.
 */
package mark.reason.plg;

import java.util.Map;

import mark.reason.core.Var;
import mark.reason.core.VarBinary;

public class NodeAtomBinary
extends NodeAtom
{
    private static final Boolean VALUE = Boolean.TRUE;

    public NodeAtomBinary(VarBinary c)
    {
        super(c);
    }

    public String label()
    {
        return variable().name();
    }

    public Object values()
    {
        return VALUE;
    }

    public int intValue()
    throws Exception
    {
        return 1;
    }

    /**
     * The assignment's Double for this variable is unboxed and compared with 1.
     */
    protected boolean modelTestHelper(boolean[] childValues, Map<Var, Double> assignment)
    {
        return assignment.get(variable()) == 1;
    }

    /**
     * The replacement variable is taken from nameChanger and cast to VarBinary.
     */
    protected Node renameHelper(Node[] children, Map nameChanger)
    {
        return new NodeAtomBinary((VarBinary) nameChanger.get(variable()));
    }

    protected Node reduceHelper(Node[] children)
    {
        return this;
    }
}
