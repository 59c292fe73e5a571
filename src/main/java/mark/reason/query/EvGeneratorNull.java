/*
 * Produces evidence that observes nothing: one new empty map per requested sample, so queries run
 * without conditioning. Every argument except samples is ignored.
 */
package mark.reason.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public enum EvGeneratorNull implements EvGenerator, CliObject {
	INSTANCE;

	@Override
	public ArrayList<HashMap<Var, Double>> generate(Random rand, Space space, Converter<Var> varConverter,
			List<Pot> pots, Set<Var> queryVars, int samples) {
		ArrayList<HashMap<Var, Double>> tmp = new ArrayList<HashMap<Var, Double>>();
		// Separate maps rather than one shared instance, so a caller that fills one sample does
		// not alter the others.
		for (int i = 0; i < samples; i++)
			tmp.add(new HashMap<Var, Double>());
		return tmp;
	}
}
