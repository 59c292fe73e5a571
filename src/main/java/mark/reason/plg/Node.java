/*
 * Defines the base of a propositional formula DAG whose nodes are atoms, constants and
 * connectives, along with the bottom-up rewrites applied to it. Each public transformation fetches
 * the nodes in childrenBeforeParents order and calls a per-node helper with the already
 * transformed children, looked up in a HashMap keyed by the original node. It stores the result
 * under that node and finally returns the entry for this node. Shared subformulas are therefore
 * processed once, and nodes that compare equal share one map entry. Subclasses supply the per-node
 * helpers, cloning with new children, and hashing, which this class caches.
 */
package mark.reason.plg;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import mark.core.util.OrderedSet;
import mark.reason.core.Var;
import mark.reason.core.VarBinary;
import mark.reason.inf.NodeTheory;
import mark.reason.inf.Theory;

public abstract class Node extends NodeTheory
{
    /**
     * Casts each element of a generic rdag collection to a plg Node in iteration order; an element
     * of another node type raises ClassCastException.
     */
    public static Node[] toNodeArray(Collection<mark.core.rdag.Node> c)
    {
        Node[] ret = new Node[c.size()];

        int i = 0;

        for (mark.core.rdag.Node n : c)
        {
            ret[i++] = (Node) n;
        }

        return ret;
    }

    public abstract Node nthCastedChild(int i);

    protected abstract Node clone(Node[] children);

    /**
     * Returns, for each child position, the result already stored in traversalMap for that child;
     * a child not yet visited yields null, so every traversal must handle children before their
     * parents.
     */
    protected Node[] traversalChildren(Map traversalMap)
    {
        Node[] ret = new Node[numOutgoingEdges()];

        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = (Node) traversalMap.get(nthChild(i));
        }

        return ret;
    }

    /**
     * Same lookup as traversalChildren, but for the per-node variable BitSets built during
     * smoothing.
     */
    protected BitSet[] traversalSets(Map traversalMap)
    {
        BitSet[] ret = new BitSet[numOutgoingEdges()];

        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = (BitSet) traversalMap.get(nthChild(i));
        }

        return ret;
    }

    /**
     * Memoised hash: computed on the first hashCode call and reused, so a node's children must not
     * change once it has been hashed or used as a map key.
     */
    private boolean fHashComputed = false;
    private int fHashCode;

    public int hashCode()
    {
        if (!fHashComputed)
        {
            fHashCode = computeHash();
            fHashComputed = true;
        }

        return fHashCode;
    }

    protected abstract int computeHash();

    public String toString()
    {
        return toInfixString();
    }

    public abstract String toPrefixString();

    public abstract String toInfixString();

    public abstract String label();

    /**
     * Rewrites one node whose children are already in negation normal form; only leaves, AND, OR
     * and NOT are accepted, so equivalences must first be removed with notAndOrPlg. A negation is
     * pushed inward by De Morgan, for example ~(a v b) becomes (~a ^ ~b), with each new negation
     * normalised by a recursive nnf call. Double negation returns the grandchild, which is already
     * normal, and negated constants flip.
     */
    private Node nnfHelper(Node[] children) throws Exception
    {
        if ((this instanceof NodeLeaf))
        {
            return this;
        }
        else if ((this instanceof NodeAnd) || (this instanceof NodeOr))
        {
            return clone(children);
        }
        else if (this instanceof NodeNot)
        {
            if (children[0] instanceof NodeTrue)
            {
                return NodeFalse.INSTANCE;
            }
            else if (children[0] instanceof NodeFalse)
            {
                return NodeTrue.INSTANCE;
            }
            else if (children[0] instanceof NodeAtom)
            {
                // A negated atom is already a literal and stays a negation.
                return new NodeNot(children[0]);
            }
            else if (children[0] instanceof NodeNot)
            {
                return children[0].nthCastedChild(0);
            }
            else if (children[0] instanceof NodeOr)
            {
                Node[] newChildren = new Node[children[0].numOutgoingEdges()];
                for (int i = 0; i < newChildren.length; i++)
                {
                    newChildren[i] = new NodeNot(children[0].nthCastedChild(i)).nnf();
                }

                return new NodeAnd(newChildren);
            }
            else if (children[0] instanceof NodeAnd)
            {
                Node[] newChildren = new Node[children[0].numOutgoingEdges()];
                for (int i = 0; i < newChildren.length; i++)
                {
                    newChildren[i] = new NodeNot(children[0].nthCastedChild(i)).nnf();
                }

                return new NodeOr(newChildren);
            }
        }

        // Reached for any other node type, including NodeEquivalent.
        throw new Exception("Must be an notAndOr plg to convert to nnf!");
    }

    /**
     * Converts the formula to negation normal form bottom-up, so every NOT ends up directly above
     * an atom or disappears.
     */
    public Node nnf() throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();
        Map traversalMap = new HashMap();

        Node n;
        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            n = (Node) childrenBeforeParents.get(i);
            traversalMap.put(n, n.nnfHelper(n.traversalChildren(traversalMap)));
        }

        return (Node) traversalMap.get(this);
    }

    /**
     * Computes this node's variable BitSet as the union of its own atom, if any, and its
     * children's sets. For an OR it also pads each branch with tautologies for the variables that
     * other branches mention but that branch does not. The set and the rebuilt node are both
     * stored under this node.
     */
    private void smoothHelper1(Map traversalMap, Map setTraversalMap, OrderedSet unionSet, Node[] varNodePositiveNegativePairs)
    {
        BitSet set = new BitSet(unionSet.size());
        if ((this instanceof NodeAtom))
        {
            set.set(unionSet.indexOf(((NodeAtom) this).variable()));
        }
        BitSet[] children = traversalSets(setTraversalMap);
        for (int i = 0; i < children.length; i++)
        {
            set.or(children[i]);
        }

        Node[] newChildren = traversalChildren(traversalMap);
        if ((this instanceof NodeOr))
        {
            for (int i = 0; i < newChildren.length; i++)
            {
                newChildren[i] = smoothHelper2(set, children[i], newChildren[i], varNodePositiveNegativePairs);
            }
        }

        setTraversalMap.put(this, set);
        traversalMap.put(this, clone(newChildren));
    }

    /**
     * Conjoins node with (x v ~x) for every variable in set but not in minus, and returns node
     * unchanged when there is none. Example: with set {0,2} and minus {0}, node becomes (x2 v ~x2)
     * ^ node. The tautologies come from the shared array, so each variable's pair is one object
     * reused wherever it is needed.
     */
    private static Node smoothHelper2(BitSet set, BitSet minus, Node node, Node[] varNodePositiveNegativePairs)
    {
        BitSet temp = new BitSet(varNodePositiveNegativePairs.length);

        temp.or(set);
        temp.andNot(minus);

        int size = temp.cardinality();

        if (size == 0)
        {
            return node;
        }
        else
        {
            Node[] children = new Node[size + 1];

            int i = 0;
            for (int index = temp.nextSetBit(0); index >= 0; index = temp.nextSetBit(index + 1))
            {
                children[i++] = varNodePositiveNegativePairs[index];
            }

            children[size] = node;

            return new NodeAnd(children);
        }
    }

    /**
     * Makes the formula smooth, so that every OR branch mentions the same variables, without
     * changing its models. When varsToSmooth is given, the root is also conjoined with tautologies
     * for the requested variables the formula never mentions. Example: (a v b) becomes ((b v ~b) ^
     * a) v ((a v ~a) ^ b).
     */
    public Node smooth(Set<Var> varsToSmooth) throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();

        Map setTraversalMap = new HashMap();
        Map nodeTraversalMap = new HashMap();

        NodeOr[] varNodes = null;

        // The formula's variables and the requested ones are merged so that each gets an index in
        // unionSet and a bit position in every BitSet.
        HashSet set = new HashSet(variables());
        if (varsToSmooth != null)
        {
            set.addAll(varsToSmooth);
        }

        OrderedSet unionSet = new OrderedSet(set);

        Node[] varNodePositiveNegativePairs = new Node[unionSet.size()];
        for (int i = 0; i < varNodePositiveNegativePairs.length; i++)
        {
            // Every variable is cast to VarBinary, so smoothing handles only binary variables.
            VarBinary b = (VarBinary) unionSet.get(i);
            NodeAtomBinary n = new NodeAtomBinary(b);

            varNodePositiveNegativePairs[i] = new NodeOr(n, new NodeNot(n));
        }

        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            ((Node) childrenBeforeParents.get(i)).smoothHelper1(nodeTraversalMap, setTraversalMap, unionSet, varNodePositiveNegativePairs);
        }

        Node ret = (Node) nodeTraversalMap.get(this);

        if (varsToSmooth == null)
        {
            return ret;
        }
        else
        {
            // Here the requested variables form the set and the root's own variables are
            // subtracted, so only the missing ones are added.
            BitSet minus = new BitSet(unionSet.size());

            Iterator itr = varsToSmooth.iterator();
            while (itr.hasNext())
            {
                minus.set(unionSet.indexOf(itr.next()));
            }

            return smoothHelper2(minus, (BitSet) setTraversalMap.get(this), ret, varNodePositiveNegativePairs);
        }
    }

    /**
     * Rewrites the formula with only NOT, AND, OR and leaves, delegating each node's rewrite to
     * its notAndOrPlgHelper.
     */
    public Node notAndOrPlg() throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();
        Map traversalMap = new HashMap();

        Node n;
        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            n = (Node) childrenBeforeParents.get(i);
            traversalMap.put(n, n.notAndOrPlgHelper(n.traversalChildren(traversalMap)));
        }

        return (Node) traversalMap.get(this);
    }

    protected abstract Node notAndOrPlgHelper(Node[] children) throws Exception;

    /**
     * Applies each node's reduceHelper bottom-up, which removes constants and flattens nested
     * connectives of the same kind.
     */
    public Node reduce() throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();
        Map traversalMap = new HashMap();

        Node n;
        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            n = (Node) childrenBeforeParents.get(i);

            traversalMap.put(n, n.reduceHelper(n.traversalChildren(traversalMap)));
        }

        return (Node) traversalMap.get(this);
    }

    protected abstract Node reduceHelper(Node[] children);

    /**
     * Turns multi-child connectives into nested binary ones, and equivalences into conjunctions of
     * pairs, node by node.
     */
    public Node simplifyConnectives() throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();
        Map traversalMap = new HashMap();

        Node n;
        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            n = (Node) childrenBeforeParents.get(i);

            traversalMap.put(n, n.simplifyConnectivesHelper(n.traversalChildren(traversalMap)));
        }

        return (Node) traversalMap.get(this);
    }

    protected abstract Node simplifyConnectivesHelper(Node[] children);

    /**
     * Substitutes for every atom whose variable has an entry in replacementMap; other leaves are
     * kept and internal nodes are rebuilt over the replaced children. Replacement values must be
     * Nodes, because traversalChildren reads them back with a cast.
     */
    public Node replaceAtoms(Map replacementMap) throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();
        Map traversalMap = new HashMap();

        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            Node n = (Node) childrenBeforeParents.get(i);

            if ((n instanceof NodeAtom))
            {
                Object replacement = replacementMap.get(((NodeAtom) n).variable());

                traversalMap.put(n, replacement == null ? n : replacement);
            }
            else if ((n instanceof NodeLeaf))
            {
                traversalMap.put(n, n);
            }
            else
            {
                traversalMap.put(n, n.clone(n.traversalChildren(traversalMap)));
            }
        }

        return (Node) traversalMap.get(this);
    }

    /**
     * Collects the variable of every atom in the traversal; duplicates collapse in the set.
     */
    public Set<Var> variables() throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();
        HashSet variables = new HashSet();

        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            Node n = (Node) childrenBeforeParents.get(i);

            if ((n instanceof NodeAtom))
            {
                variables.add(((NodeAtom) n).variable());
            }
        }

        return variables;
    }

    /**
     * Evaluates the formula under assignment bottom-up, with each node combining the boolean
     * results stored for its children; the root's entry is the answer.
     */
    public boolean modelTest(Map assignment) throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();
        HashMap modelTestMap = new HashMap();

        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            Node n = (Node) childrenBeforeParents.get(i);

            modelTestMap.put(n, n.modelTestHelper(n.traversalBooleans(modelTestMap), assignment));
        }

        return (Boolean) modelTestMap.get(this);
    }

    protected abstract boolean modelTestHelper(boolean[] childValues, Map<Var, Double> assignment);

    /**
     * Replaces atoms fixed by assignment with constants and rebuilds the rest; constants are not
     * folded here, which reduce can do afterwards.
     */
    public Theory condition(Map assignment) throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();
        Map traversalMap = new HashMap();

        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            Node n = (Node) childrenBeforeParents.get(i);

            traversalMap.put(n, n.conditionHelper(n.traversalChildren(traversalMap), assignment));
        }

        return (Node) traversalMap.get(this);
    }

    protected abstract Node conditionHelper(Node[] children, Map assignment);

    /**
     * rhs must be a plg Node because it is cast; the result is a new two-child connective with no
     * simplification.
     */
    public Theory conjoin(Theory rhs)
    {
        return new NodeAnd(this, (Node) rhs);
    }

    public Theory disjoin(Theory rhs)
    {
        return new NodeOr(this, (Node) rhs);
    }

    public Theory negate()
    {
        return new NodeNot(this);
    }

    /**
     * Renames variables through nameChanger: atoms build new atoms for the mapped variable, and
     * internal nodes are rebuilt over the renamed children.
     */
    public Theory rename(Map nameChanger) throws Exception
    {
        ArrayList childrenBeforeParents = childrenBeforeParents();
        Map traversalMap = new HashMap();

        for (int i = 0; i < childrenBeforeParents.size(); i++)
        {
            Node n = (Node) childrenBeforeParents.get(i);

            traversalMap.put(n, n.renameHelper(n.traversalChildren(traversalMap), nameChanger));
        }

        return (Node) traversalMap.get(this);
    }

    protected abstract Node renameHelper(Node[] children, Map nameChanger);

    /**
     * Breaks the formula into a list of equivalences. Each internal or constant node below the
     * root gets a fresh binary atom named from theoryName and a counter, plus an equivalence tying
     * that atom to the node rebuilt over its children's atoms. Atoms stand for themselves.
     * Example: for a ^ (b v c) it returns [aux0 <-> (b v c), top <-> (a ^ aux0)].
     */
    public ArrayList split(String theoryName, Node top) throws Exception
    {
        int nameCounter = 0;

        ArrayList childrenBeforeParents = childrenBeforeParents();
        HashMap modelTraversalMap = new HashMap();
        ArrayList ret = new ArrayList();

        // The loop stops one short because the last entry is expected to be this node itself,
        // which is tied to top instead of getting an auxiliary atom.
        for (int i = 0; i < childrenBeforeParents.size() - 1; i++)
        {
            Node n = (Node) childrenBeforeParents.get(i);

            if ((n instanceof NodeAtom))
            {
                modelTraversalMap.put(n, n);
            }
            else
            {
                NodeAtomBinary splitAux = new NodeAtomBinary(new VarBinary(theoryName + "_split_auxiliary_" + nameCounter++));
                modelTraversalMap.put(n, splitAux);

                ret.add(new NodeEquivalent(new Node[]
                {
                    splitAux, n.clone(n.traversalChildren(modelTraversalMap))
                }));
            }
        }

        // An atomic root is used directly; otherwise the root is rebuilt over its children's
        // replacements.
        ret.add(new NodeEquivalent(new Node[]
        {
            top, (this instanceof NodeAtom) ? this : this.clone(traversalChildren(modelTraversalMap))
        }));

        return ret;
    }
}
