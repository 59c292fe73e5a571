/*
 * Produces noisy evidence over the query variables. In each sample, a fixed number of them, chosen
 * at random, are moved off their last domain value while the rest are held at it.
 */
package mark.reason.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.core.math.Util;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class EvGeneratorNoisy implements EvGenerator, CliObject {
	public static Object create(Object[] symTab, Object[] args) throws Exception {
		CliUtil.CheckParameters(0, symTab, 1, args);
		// The single argument is parsed as the count of variables to perturb.
		return new EvGeneratorNoisy(Integer.parseInt((String) args[0]));
	}

	/**
	 * The number of query variables Util.sampleUniform is asked to pick in each sample.
	 */
	private int fNumber;

	public EvGeneratorNoisy(int number) {
		fNumber = number;
	}

	@Override
	public ArrayList<HashMap<Var, Double>> generate(Random rand, Space space, Converter<Var> varConverter,
			List<Pot> pots, Set<Var> queryVars, int samples) {
		ArrayList<HashMap<Var, Double>> evidence = new ArrayList<HashMap<Var, Double>>();
		for (int s = 0; s < samples; s++) {
			// A fresh copy is made per sample, since removeAll below shrinks it to the unselected
			// variables.
			HashSet<Var> allVariables = new HashSet<Var>(queryVars);
			HashSet<Var> selected = new HashSet<Var>(Util.sampleUniform(rand, fNumber, allVariables, false));
			allVariables.removeAll(selected);
			HashMap<Var, Double> instantiation = new HashMap<Var, Double>();
			// Unselected variables take their last value, selected ones any other value
			for (Var var : allVariables)
				instantiation.put(var, (double) (var.domainSize() - 1));
			for (Var var : selected)
				instantiation.put(var, (double) (Util.random(rand, 0, var.domainSize() - 2)));
			evidence.add(instantiation);
		}
		return evidence;
	}

}
