/*
 * Applies one generated evidence assignment to a network: every table is shrunk on the known
 * values, and each known variable that is a source of the converter also gets an indicator table
 * at its value, so source evidence is kept as a table of its own.
 */
package mark.reason.flt;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.MapPreToOrig;
import mark.reason.core.Var;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFact;
import mark.reason.query.EvGenerator;
import mark.reason.query.Vs;

public class FltShrinkWithIndicators implements Flt, CliObject {
	private EvGenerator fEg;
	private Vs fVs;

	public FltShrinkWithIndicators(EvGenerator eg, Vs vs) {
		this.fEg = eg;
		fVs = vs;
	}

	public static Object create(Object[] fixed, Object[] pointer) throws Exception {
		// Two pointer arguments in order: the evidence generator, then the selector of evidence
		// variables.
		CliUtil.CheckParameters(0, fixed, 2, pointer);
		EvGenerator eg = (EvGenerator) CliUtil.cli2(pointer[0]);
		Vs vs = (Vs) CliUtil.cli2(pointer[1]);
		return new FltShrinkWithIndicators(eg, vs);
	}

	/** Shrink the tables on those variables that are known. Generate indicators for the known source variables. */
	public static ArrayList<Pot> shrinkWithIndicators(Space sr, PotFact pf, Network n, Map<Var, Double> removed, MapPreToOrig<Pot> map) throws Exception {
		ArrayList<Pot> tbs = FltShrink.shrink(n.pots, removed, map);
		// A null or empty assignment adds no indicators.
		if (removed != null && removed.size() != 0)
			for (Var v : removed.keySet())
				if (n.converter.sources().contains(v))
					tbs.add(pf.genIndicator(sr.encodeOp(), null, v, removed.get(v).intValue()));
		return tbs;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		// Only the single generated assignment is used, and no origin map is kept.
		return new Network(n.converter, shrinkWithIndicators(sr, pf, n,
				fEg.generate(r, sr, n.converter, n.pots, fVs.select(r, sr, n.converter, n.pots), 1).get(0), null));
	}

}
