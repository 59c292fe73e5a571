package mark.reason.inf;

import java.util.Map;
import java.util.Random;

import mark.reason.core.Var;

/**
 * Declares an inference mechanism that can extract marginal and posterior probabilities from a GEECD.
 */
public interface IecSop extends Iec {
    /**
     * Asserts evidence for inference.
     *
     * @param random the source of randomness.
     * @param evidence the evidence to be asserted.
     * @param maintainJPT true if the joint probability table should be maintained.
     * @throws Exception if the evidence cannot be asserted.
     */
    void sopAssertEvidence(Random random, Map<Var, Double> evidence, boolean maintainJPT) throws Exception;

    /**
     * The probability of the asserted evidence.
     *
     * @return The probability of the asserted evidence.
     * @throws Exception if the evidence cannot be asserted or if no asserted evidence exists.
     */
    double sopValue(Random random) throws Exception;

    /**
     * The partial derivatives of the probability of the evidence with respect to the probability of each compatible instantiation for {@code var}. The table is dense meaning the probabilities of all compatible instantiations are included. The probability of incompatible instantiations is 0. The probability of evidence must have been asserted. The derivative of incompatible instantiations is 0. The probability table is indexed on the instantiations of var with compatible instantiations indexed from the innermost loop.
     *
     * @param var the variable.
     * @return The partial derivatives for var.
     * @throws Exception if the partials cannot be derived.
     */
    double[] sopPartials(Random random, Var var) throws Exception;

    /**
     * The marginal probability table with respect to the probability of evidence of each compatible instantiation for {@code var}. The table is dense meaning the probabilities of all compatible instantiations are included. The probability of incompatible instantiations is 0. The probability of evidence must have been asserted. The table is indexed on the instantiations of var with compatible instantiations indexed from the innermost loop.
     *
     * @param var the variable.
     * @return The marginal probability table for var.
     * @throws Exception if the marginals cannot be derived.
     */
    double[] sopMarginals(Random random, Var var) throws Exception;

    /**
     * The conditional probability table indicating the posterior probability of each compatible instantiation for {@code var}. The table is dense meaning the probabilities of all compatible instantiations are included. The probability of incompatible instantiations is 0. The probability of evidence must have been asserted. The table is indexed on the instantiations of var with compatible instantiations indexed from the innermost loop. This is equivalent to {@code sopMarginals(var)/sopValue()}.
     *
     * @param var the variable.
     * @return The posterior probability table for var.
     * @throws Exception if the posteriors cannot be derived.
     */
    double[] sopPosteriors(Random random, Var var) throws Exception;
}
