package mark.reason.inf;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mark.core.shell.Info;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.query.EvProb;

/**
 * Declares an inference mechanism that can compute the MPE problem.
 */
public interface IeqMopEo extends IeqMop {
    /**
     * Computes the MPE of a set of potentials.
     *
     * @param random the source of randomness.
     * @param converter the converter.
     * @param pots the potentials.
     * @param mingap the minimum gap.
     * @param info the Info object to store properties about the inference process.
     * @param order the elimination order.
     * @return labeled extended probabilities for the MPE of the set of potentials.
     * @throws Exception if the MPE cannot be computed.
     */
    ArrayList<EvProb> computeMpe(Random random, Converter<Var> converter, List<Pot> pots, double mingap, Info info, List<Var> order) throws Exception;
}
