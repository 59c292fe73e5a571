/*
 * Builds evidence that fixes every query variable to its last domain index and repeats that map
 * once per sample. The random source, space, converter and pots are ignored.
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

public enum EvGeneratorLast implements EvGenerator, CliObject {
	INSTANCE;

	@Override
	public ArrayList<HashMap<Var, Double>> generate(Random rand, Space space, Converter<Var> varConverter,
			List<Pot> pots, Set<Var> queryVars, int samples) {
		HashMap<Var, Double> base = new HashMap<Var, Double>();
		for (Var var : queryVars)
			base.put(var, var.domainSize() - 1.0);
		ArrayList<HashMap<Var, Double>> tmp = new ArrayList<HashMap<Var, Double>>();
		// Cloning gives each sample its own map; with no query variables, every sample is an empty
		// map.
		for (int i = 0; i < samples; i++)
			tmp.add((HashMap<Var, Double>) base.clone());
		return tmp;
	}
}
