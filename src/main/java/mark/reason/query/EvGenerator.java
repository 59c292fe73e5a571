/*
 * Contract for producing evidence: an implementation is asked for samples maps from variables to
 * observed values, using whichever of the random source, space, converter, pots and query
 * variables it needs.
 */
package mark.reason.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public interface EvGenerator {
	public ArrayList<HashMap<Var, Double>> generate(Random rand, Space space, Converter<Var> varConverter,
			List<Pot> pots, Set<Var> queryVars, int samples) throws Exception;
}
