package mark.reason.inf;

import java.util.List;
import java.util.Random;

import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Declares an inference mechanism that can compute the probability of evidence.
 */
public interface IeqSop extends Ieq {
    /**
     * Computes the probability of evidence of a set of potentials.
     *
     * @param random the source of randomness.
     * @param converter the converter.
     * @param pots the potentials.
     * @return the probability of evidence of the set of potentials.
     * @throws Exception if the probability of evidence cannot be computed.
     */
    double computePe(Random random, Converter<Var> converter, List<Pot> pots) throws Exception;
}
