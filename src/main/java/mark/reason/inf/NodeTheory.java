/*
 * Gives a node of the rdag DAG the full Theory interface while supporting none of it: every
 * operation throws a checked Exception. A concrete subclass overrides only the operations it can
 * perform, and a call to any other one fails at run time instead of returning a value.
 */
package mark.reason.inf;

import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

import mark.core.rdag.Node;
import mark.reason.core.Pwp;
import mark.reason.core.Var;

/**
 * A node-based theory whose logical operations are unimplemented by default.
 */
public abstract class NodeTheory extends Node implements Theory {
    /**
     * Each default throws a plain Exception with the same message, which every Theory method
     * already declares, so callers need no extra handling beyond what the interface requires.
     */
    @Override
    public Set<Var> variables() throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public boolean consistent() throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public boolean valid() throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public boolean modelTest(Map<Var, Double> instantiation) throws Exception {
        throw new Exception("This method not implemented.");
    }

    /**
     * modelFind, implicant, condition, eQuantify, aQuantify and rename use raw Map and Set types;
     * they still override the generic Theory methods because their signatures match the erased
     * types.
     */
    @Override
    public Map modelFind() throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public boolean implicant(Map instantiation) throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public boolean entails(Theory other) throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public boolean equivalent(Theory other) throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public BigInteger modelCount() throws Exception {
        throw new Exception("This method not implemented.");
    }

    /**
     * Even methods that build a new Theory throw here, so combining two NodeTheory instances fails
     * unless the subclass overrides the operation.
     */
    @Override
    public Theory conjoin(Theory other) throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public Theory disjoin(Theory other) throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public Theory negate() throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public Theory condition(Map evidence) throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public Theory eQuantify(Set quantify) throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public Theory aQuantify(Set quantify) throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public Theory rename(Map renaming) throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public int minimumCardinality() throws Exception {
        throw new Exception("This method not implemented.");
    }

    @Override
    public Theory minimizeCardinality() throws Exception {
        throw new Exception("This method not implemented.");
    }

    /**
     * Like every other default here, modelEnumerate throws before doing anything with pwp, so
     * nothing is pushed to it.
     */
    @Override
    public void modelEnumerate(Pwp pwp) throws Exception {
        throw new Exception("This method not implemented.");
    }
}
