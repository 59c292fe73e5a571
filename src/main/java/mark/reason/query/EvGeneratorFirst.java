/*
 * Builds evidence that fixes every query variable to its first domain index, 0.0, and repeats that
 * map once per requested sample. The random source, space, converter and pots play no part.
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

public enum EvGeneratorFirst implements EvGenerator, CliObject {
	INSTANCE;

	@Override
	public ArrayList<HashMap<Var, Double>> generate(Random rand, Space space, Converter<Var> varConverter,
			List<Pot> pots, Set<Var> queryVars, int samples) {
		HashMap<Var, Double> base = new HashMap<Var, Double>();
		for (Var var : queryVars)
			base.put(var, 0.0);
		ArrayList<HashMap<Var, Double>> tmp = new ArrayList<HashMap<Var, Double>>();
		// Each entry is its own shallow clone of base, so changing one sample's map leaves the
		// others unchanged. A samples value of 0 or less yields an empty list.
		for (int i = 0; i < samples; i++)
			tmp.add((HashMap<Var, Double>) base.clone());
		return tmp;
	}
}
