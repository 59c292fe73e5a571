/*
 * Base for leaves that test one variable; two atoms are equal when they share the same variable
 * object and equal values().
 */
package mark.reason.plg;

import java.util.Map;

import mark.reason.core.Var;

public abstract class NodeAtom
extends NodeLeaf
{
    private Var fVariable;

    protected NodeAtom(Var v)
    {
        fVariable = v;
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof NodeAtom)) return false;
        else
        {    NodeAtom a = (NodeAtom) o;
            // Variables are compared by reference, not with equals.
            return variable() == a.variable() && values().equals(a.values());
        }
    }

    protected int computeHash()
    {
        return variable().hashCode() + values().hashCode();
    }

    public Var variable()
    {
        return fVariable;
    }

    public abstract Object values();

    public int intValue()
    throws Exception
    {
        throw new Exception("Cannot call intValue () on this type of atom!");
    }

    /**
     * An unassigned variable keeps the atom; otherwise the atom's own test, which ignores child
     * values and so receives null, picks true or false.
     */
    protected Node conditionHelper(Node[] children, Map map)
    {
        if(map.get(variable()) == null) return this;

        boolean modelTestHelper = modelTestHelper(null, map);

        return modelTestHelper ? NodeTrue.INSTANCE : NodeFalse.INSTANCE;
    }
}
