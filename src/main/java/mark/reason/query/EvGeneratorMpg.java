/*
 * Takes evidence from MAP problems produced by a wrapped MpGenerator. It asks that generator for
 * problems over the given pots, copies the evidence of the first samples of them, and fails if
 * fewer are produced.
 */
package mark.reason.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class EvGeneratorMpg implements EvGenerator, CliObject {
	/**
	 * Command-line factory: the first argument is resolved through CliUtil.cli2 and must be an
	 * MpGenerator.
	 */
	public static Object create(Object[] symTab, Object[] args) throws Exception {
		CliUtil.CheckParameters(0, symTab, 1, args);
		return new EvGeneratorMpg((MpGenerator) CliUtil.cli2(args[0]));
	}

	private MpGenerator fMpg;

	public EvGeneratorMpg(MpGenerator mpg) {
		fMpg = mpg;
	}

	@Override
	public ArrayList<HashMap<Var, Double>> generate(Random rand, Space space, Converter<Var> varConverter,
			List<Pot> pots, Set<Var> queryVars, int samples) throws Exception {
		// Only LOG_E is rejected; any other space falls through.
		switch (space) {
		case LOG_E:
			throw new Exception("Space must be normal");
		}
		ArrayList<HashMap<Var, Double>> evidence = new ArrayList<HashMap<Var, Double>>();
		ArrayList<Mp> maps = fMpg.generate(rand, varConverter, pots);
		if (maps.size() < samples)
			throw new Exception("Not enough map problems!");
		// Each evidence map is copied, so later edits do not reach the Mp objects. With samples 3
		// and 5 problems, the last 2 problems are left unused.
		for (int i = 0; i < samples; i++)
			evidence.add(new HashMap<Var, Double>(maps.get(i).fEvidence));
		return evidence;
	}
}
