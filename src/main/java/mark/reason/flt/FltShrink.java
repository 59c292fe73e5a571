package mark.reason.flt;

import java.util.ArrayList;
import java.util.List;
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

/** Shrink the tables on those variables that are known. */
public class FltShrink implements Flt, CliObject {
	private EvGenerator fEg;

	public FltShrink(EvGenerator eg) {
		this.fEg = eg;
	}

	public static Object create(Object[] fixed, Object[] pointer) throws Exception {
		// Expects no fixed parameters and one pointer: the evidence generator.
		CliUtil.CheckParameters(0, fixed, 1, pointer);
		EvGenerator eg = (EvGenerator) CliUtil.cli2(pointer[0]);
		return new FltShrink(eg);
	}

	/** Shrink the tables on those variables that are known.
	 * 
	 * @param ps
	 *            The tables.
	 * @param removed
	 *            Variable and value */
	public static ArrayList<Pot> shrink(List<Pot> ps, Map<Var, Double> removed, MapPreToOrig<Pot> map) throws Exception {
		// Each table is restricted to the known values. map, when given, is passed on to each
		// shrink. Order and count stay the same.
		ArrayList<Pot> temp = new ArrayList<>();
		for (Pot p : ps)
			temp.add(p.shrink(removed, map));
		return temp;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		// Evidence is generated over the converter's source variables, and only the first
		// assignment is used.
		return new Network(n.converter, shrink(n.pots, fEg.generate(r, sr, n.converter, n.pots, n.converter.sources(), 1).get(0), null));
	}

}
