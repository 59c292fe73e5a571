package mark.reason.query;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Variable Set Generator. 
 */

public interface Vs {

	/**
	 * Select set of Variables for generated MPs.
	 *  
	 * @param random Random generator.
	 * @param space Normal or logarithmic.
	 * @param converter Converter.
	 * @param pots Potentials.
	 * @return Set of variables.
	 */
	public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception;
}
