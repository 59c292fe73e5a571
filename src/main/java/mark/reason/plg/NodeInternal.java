/*
 * Shared behaviour of connectives: equality by class and child identity, hashing from the class
 * and its children, and renaming by rebuilding.
 */
package mark.reason.plg;

import java.util.Map;

public abstract class NodeInternal
extends Node
{
    public boolean equals(Object o)
    {
        // Children are compared with != so that two connectives are equal only when they hold the
        // very same child objects in the same order. This lets the map lookups in Node's
        // traversals merge such duplicates.
        if (getClass() != o.getClass()) {
            return false;
        }
        
        NodeInternal n = (NodeInternal) o;
        
        if (numOutgoingEdges() != n.numOutgoingEdges()) {
            return false;
        }
        for (int i = 0; i < numOutgoingEdges(); i++) {
            if (nthChild(i) != n.nthChild(i)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Sums the child hashes, so the order of children does not change the hash, although it does
     * matter for equality.
     */
    protected int computeHash()
    {
        int ret = getClass().hashCode();

        for (int i = 0; i < numOutgoingEdges(); i++) {
            ret += nthChild(i).hashCode();
        }
        
        return ret;
    }

    public mark.core.rdag.Node nthChild(int i)
    {
        return nthCastedChild(i);
    }

    protected Node renameHelper(Node[] children, Map nameChanger)
    {
        return clone(children);
    }
}
