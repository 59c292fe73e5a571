package mark.reason.query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.core.math.Util;
import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Generate several Mps, which all have the same map variables, but different evidence.
 *
 */
public class MpGenerator1 implements MpGenerator, CliObject {
	
	/**
	 * Map count, count of summed variables to drop, number of map sets, and evidence draws per map
	 * set.
	 */
	int fNumMap, fNumSum, fNumOuter, fNumInner;
	
	/**
	 * Create instance of MpGenerator1.
	 * @param p0 Array of front parameters.
	 * @param p1 Array of back parameters.
	 * @return Generator1 object.
	 * @throws Exception Error creating Generator1.
	 */
	public static Object create(Object[] p0, Object[] p1) throws Exception {
		// Exactly four back parameters, parsed as integers in constructor order.
		mark.core.shell.CliUtil.CheckParameters(0, p0, 4, p1); 
		return new MpGenerator1(
				Integer.parseInt((String) p1[0]),
				Integer.parseInt((String) p1[1]),
				Integer.parseInt((String) p1[2]),
				Integer.parseInt((String) p1[3]));
	}
	
	/** Constructor. */
	public MpGenerator1(int numMap, int numSum, int numOuter, int numInner) {
		fNumMap = numMap;
		fNumSum = numSum;
		fNumOuter= numOuter;
		fNumInner = numInner;
	}
	
	public ArrayList<Mp> generate(Random random, Converter<Var> converter, List<Pot> pots) throws Exception {
		ArrayList<Mp> generated = new ArrayList<>();
		// Yields fNumOuter*fNumInner Mps. For example, 3 outer and 4 inner give 12 Mps, in groups
		// of 4 that share a map set.
		for(int i=0;i<fNumOuter;i++) {
			
			// Create sets for all map, sum, evidence
			Set<Var> all = new HashSet<>(converter.sources());
			Set<Var> map = new HashSet<>(Util.sampleUniform(random, fNumMap, all, false));
			// Map variables are removed before the summed ones are sampled, so the two sets are
			// disjoint. Whatever remains becomes the evidence candidates.
			all.removeAll(map);
			all.removeAll(new HashSet<Var>(Util.sampleUniform(random, fNumSum, all, false)));
			// Everything that is left is evidence
			
			for(int j=0;j<fNumInner;j++) {
				// Evidence values are drawn only for the variables left in all.
				Map<Var,Double> evidence = EvGeneratorTopDownModel.INSTANCE.generate(random, Space.NORMAL, converter, pots, all, 1).get(0);
				Mp mp = new Mp(map, evidence);
				generated.add(mp);
			}
		}
		return generated;
	}
}
