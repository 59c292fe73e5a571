package mark.reason.inf;

import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

import mark.reason.core.Pwp;
import mark.reason.core.Var;

/**
 * A logical theory.
 */
public interface Theory {
    /**
     * The domain set.
     *
     * @return The domain set.
     * @throws Exception if the domain set cannot be produced.
     */
    Set<Var> variables() throws Exception;

    /**
     * True if a theory is satisfiable (i.e., has a model).
     *
     * @return True if a theory is satisfiable (i.e., has a model).
     * @throws Exception if the theory cannot be evaluated for consistency.
     */
    boolean consistent() throws Exception;

    /**
     * True if the theory is generally true.
     *
     * @return True if the theory is generally true.
     * @throws Exception if the theory cannot be evaluated for validity.
     */
    boolean valid() throws Exception;

    /**
     * True if a theory entails a model over the domain set.
     *
     * @param instantiation the model to test.
     * @return True if a theory entails a model over the domain set.
     * @throws Exception if the theory cannot be evaluated for the model.
     */
    boolean modelTest(Map<Var,Double> instantiation) throws Exception;

    /**
     * Retrieves a model.
     *
     * @return The model.
     * @throws Exception if the model cannot be generated.
     */
    Map<Var,Double> modelFind() throws Exception;

    /**
     * True if a partial theory implicant entails the theory.
     *
     * @param instantiation the model to test.
     * @return True if a partial theory implicant entails the theory.
     * @throws Exception if the theory cannot be evaluated for the implicant.
     */
    boolean implicant(Map<Var,Double> instantiation) throws Exception;

    /**
     * True if this theory entails the other theory.
     *
     * @param other a theory.
     * @return True if this theory entails the other theory.
     * @throws Exception if the theory cannot be evaluated for entailment.
     */
    boolean entails(Theory other) throws Exception;

    /**
     * True if this theory is logically equivalent to the other theory.
     *
     * @param other a theory.
     * @return True if this theory is logically equivalent to the other theory.
     * @throws Exception if the theory cannot be evaluated for equivalence.
     */
    boolean equivalent(Theory other) throws Exception;

    /**
     * The number of satisfying models for the theory.
     *
     * @return The number of satisfying models for the theory.
     * @throws Exception if the model count cannot be computed.
     */
    BigInteger modelCount() throws Exception;

    /**
     * Conjoins the other theory with this theory.
     *
     * @param other the other theory.
     * @return The conjunction.
     * @throws Exception if the theory cannot be produced.
     */
    Theory conjoin(Theory other) throws Exception;

    /**
     * Disjoins the other theory with this theory.
     *
     * @param other the other theory.
     * @return The disjunction.
     * @throws Exception if the theory cannot be produced.
     */
    Theory disjoin(Theory other) throws Exception;

    /**
     * Negates this theory.
     *
     * @return The negation.
     * @throws Exception if the theory cannot be produced.
     */
    Theory negate() throws Exception;

    /**
     * Enforces a partial instantiation (and)
     *
     * @param evidence the partial model.
     * @return The conditioned theory.
     * @throws Exception if conditioning cannot be performed.
     */
    Theory condition(Map<Var,Double> evidence) throws Exception;

    /**
     * Existentially quantifies a set of variables. Atoms with the correct variables must be removed.
     *
     * @param of the set of variables to quantify.
     * @return The theory without the variables.
     * @throws Exception if quantification cannot be performed.
     */
    Theory eQuantify(Set<Var> of) throws Exception;

    /**
     * Universally quantifies a set of variables. Atoms with the correct variables must be removed.
     *
     * @param of the set of variables to quantify
     * @return The theory without the variables.
     * @throws Exception if quantification cannot be performed.
     */
    Theory aQuantify(Set<Var> of) throws Exception;

    /**
     * Performs a variable renaming.
     *
     * @param renaming the variable mapping.
     * @return The theory.
     * @throws Exception if a renaming cannot be performed.
     */
    Theory rename(Map<Var,Var> renaming) throws Exception;

    /**
     * The minimum cardinality of a model.
     *
     * @return The minimum cardinality of a model.
     * @throws Exception if the minimum cardinality cannot be found.
     */
    int minimumCardinality() throws Exception;

    /**
     * A model with minimum cardinality.
     *
     * @return A model with minimum cardinality.
     * @throws Exception if a model with minimum cardinality cannot be found.
     */
    Theory minimizeCardinality() throws Exception;

    /**
     * Enumerates the models of the theory into the given propagator.
     *
     * @param pwp the propagator.
     * @throws Exception if the models cannot be enumerated.
     */
    void modelEnumerate(Pwp pwp) throws Exception;
}
