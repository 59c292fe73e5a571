package mark.reason.inf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mark.core.shell.Info;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.query.EvProb;

/**
 * Declares an inference mechanism that can compute the MAP problem.
 */
public interface IeqMap {
    /**
     * Computes the MAP of a set of variables.
     *
     * @param random the source of randomness.
     * @param converter the converter.
     * @param pots the potentials.
     * @param mapVars the MAP variables.
     * @param evidence the evidence.
     * @param mingap the minimum gap.
     * @param info the Info object to store properties about the inference process.
     * @return labeled extended probabilities for the MAP of the set of MAP variables.
     * @throws Exception if the MAP cannot be computed.
     */
    ArrayList<EvProb> computeMap(Random random, Converter<Var> converter, List<Pot> pots, Set<Var> mapVars, Map<Var,Double> evidence, double mingap, Info info) throws Exception;
}
