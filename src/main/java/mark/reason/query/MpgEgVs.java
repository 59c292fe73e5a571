package mark.reason.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Generate an MP by combining an Evidence generator with a Vs generator. 
 *
 */
public class MpgEgVs implements MpGenerator, CliObject {
	
	private EvGenerator fEg;
	private Vs fVs;
	
	/**
	 * Create instance of MpgEgVs.
	 * @param p0 Array of front parameters.
	 * @param p1 Array of back parameters.
	 * @return MpgEgVs object.
	 * @throws Exception Error creating MpgEgVs.
	 */
	public static Object create(Object[] p0, Object[] p1) throws Exception {
		// Two back parameters: an evidence generator and a Vs.
		mark.core.shell.CliUtil.CheckParameters(0, p0, 2, p1); 
		return new MpgEgVs(
				(EvGenerator)CliUtil.cli2(p1[0]),
				(Vs)CliUtil.cli2(p1[1]));
	}
	
	/** Constructor. */
	public MpgEgVs(EvGenerator eg, Vs vs) {
		fEg=eg;
		fVs=vs;
	}
	
	/**
	 * Always returns exactly one Mp.
	 */
	public ArrayList<Mp> generate(Random random, Converter<Var> converter, List<Pot> pots) throws Exception {
		ArrayList<Mp> generated = new ArrayList<>();
		
		// Generate 
		Set<Var> mapVars=fVs.select(random, Space.NORMAL, converter, pots);
		// Evidence is drawn over all sources, so map and evidence variables are not made disjoint
		// here.
		Map<Var,Double> evidence= fEg.generate(random, Space.NORMAL, converter, pots, converter.sources(), 1).get(0);
		Mp mp = new Mp(mapVars, evidence);
		generated.add(mp);
		
		return generated;
	}
}
