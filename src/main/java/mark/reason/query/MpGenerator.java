/*
 * Contract for producing a list of Mp queries from a random source, a variable converter and
 * potentials.
 */
package mark.reason.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Generate several Mps.
 *
 */
public interface MpGenerator {
	public ArrayList<Mp> generate(Random random, Converter<Var> converter, List<Pot> pots) throws Exception;
}
