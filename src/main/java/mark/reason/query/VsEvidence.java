package mark.reason.query;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Use variables from Eg. Require that the space used by the Vs object must be the same as 
 * the space used by the EvGenerator object.
 *  
 */

public class VsEvidence implements Vs, CliObject {

	/** Evidence generator. */
	private EvGenerator fEg;

	/**
	 * Create an EvidenceVs object.
	 * @param p0 Array of front parameters.
	 * @param p1 Array of back parameters.
	 * @return Vs object.
	 * @throws Exception Error creating object.
	 */
	public static Object create(Object[] p0, Object[] p1) throws Exception {
		mark.core.shell.CliUtil.CheckParameters(0, p0, 1, p1); 
		return new VsEvidence( (EvGenerator) CliUtil.cli2(p1[0]));
	}
	
	/** Constructor. */
	public VsEvidence(EvGenerator eg) {
		fEg = eg;
	}


	public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
		// A single evidence sample over all sources; only its keys are kept. The space is passed
		// through, so it must match the generator's space.
		HashMap<Var,Double> evidence = fEg.generate(random, space, converter, pots, converter.sources(), 1).get(0);
		return new HashSet<Var>(evidence.keySet());
	}


}
