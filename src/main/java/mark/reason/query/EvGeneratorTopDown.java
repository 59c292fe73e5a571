/*
 * Forward-samples evidence pot by pot. generate sorts the pots topologically, and each sample then
 * walks them in order, drawing a value for each pot's last variable from its conditional table
 * given the values already drawn. Subclasses supply only the pick from the resulting array. Every
 * entry point rejects LOG_E.
 */
package mark.reason.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.core.util.UtilMap;
import mark.inf.core.Converter;
import mark.inf.core.IteratorSingle;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public abstract class EvGeneratorTopDown implements EvGenerator {
	/**
	 * Returns an index into dist, which has one entry per domain value of the variable being
	 * sampled.
	 */
	protected abstract int sample(Random rand, double[] dist) throws Exception;

	@Override
	public ArrayList<HashMap<Var, Double>> generate(Random rand, Space space, Converter<Var> varConverter,
			List<Pot> pots, Set<Var> queryVars, int samples) throws Exception {
		switch (space) {
		case LOG_E:
			throw new Exception("Space must be normal");
		}

		// After sorting here, the generateFromTopological overloads take the list as already
		// ordered.
		List<Pot> topological = Pot.sortTopological(pots);
		return generateFromTopological(rand, space, topological, queryVars, samples);
	}

	public ArrayList<HashMap<Var, Double>> generateFromTopological(Random rand, Space space, List<Pot> pots,
			Set<Var> queryVars, int samples) throws Exception {
		switch (space) {
		case LOG_E:
			throw new Exception("Space must be normal");
		}

		ArrayList<HashMap<Var, Double>> tmp = new ArrayList<HashMap<Var, Double>>();

		for (int i = 0; i < samples; i++)
			tmp.add(generateFromTopological(rand, space, pots, queryVars));

		return tmp;
	}

	public HashMap<Var, Double> generateFromTopological(Random rand, Space space, List<Pot> pots, Set<Var> queryVars)
			throws Exception {
		switch (space) {
		case LOG_E:
			throw new Exception("Space must be normal");
		}

		HashMap<Var, Double> instantiation = new HashMap<Var, Double>();
		// The map is filled while the loop runs, so each pot is sampled under the values of the
		// pots before it in the list.
		for (Pot pot : pots)
			instantiation.put(pot.lastVariable(), (double) sample(rand, space, pot, instantiation));
		return UtilMap.project(instantiation, queryVars);

	}

	public int sample(Random rand, Space space, Pot pot, Map<Var, Double> condition) throws Exception {
		switch (space) {
		case LOG_E:
			throw new Exception("Space must be normal");
		}

		// The iterator is advanced once per domain value of the pot's last variable, and getCp
		// reads the table entry at each step.
		IteratorSingle it = pot.si(condition);
		double[] cp = new double[pot.lastVariable().domainSize()];
		for (int j = 0; j < cp.length; j++)
			cp[j] = pot.getCp(it.next());
		int v = sample(rand, cp);
		return v;
	}

	/**
	 * Keeps the condition values fixed and skips their pots, then draws the rest in list order. A
	 * null condition acts as an empty one.
	 */
	public HashMap<Var, Double> generate(Random rand, Space space, List<Pot> pots, Map<Var, Double> condition)
			throws Exception {
		switch (space) {
		case LOG_E:
			throw new Exception("Space must be normal");
		}

		HashMap<Var, Double> instantiation = new HashMap<Var, Double>();

		// Add fixed variables
		if (condition != null)
			instantiation.putAll(condition);

		// Generate for the rest
		HashSet<Var> all = new HashSet<Var>();
		for (Pot pot : pots) {
			Var lastVar = pot.lastVariable();
			all.add(lastVar);
			if (instantiation.keySet().contains(lastVar))
				continue;
			instantiation.put(lastVar, (double) sample(rand, space, pot, instantiation));
		}

		// Throw away unnecessary variables
		instantiation.keySet().retainAll(all);
		return instantiation;
	}
}
