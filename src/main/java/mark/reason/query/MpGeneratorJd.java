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
 * Generate multiple Mp objects with internal variables as map variables and sink variables
 * as evidence variables.
 *
 */
public class MpGeneratorJd implements MpGenerator, CliObject {
	
	/**
	 * Upper bound on map variables per Mp, and the number of Mps to generate.
	 */
	int fNumMap, fNumProblems;
	
	/**
	 * Create instance of MpGeneratorJd.
	 * @param p0 Array of front parameters.
	 * @param p1 Array of back parameters.
	 * @return MpGeneratorJd.
	 * @throws Exception Error creating MpGeneratorJd.
	 */
	public static Object create(Object[] p0, Object[] p1) throws Exception {
		mark.core.shell.CliUtil.CheckParameters(0, p0, 2, p1); 
		return new MpGeneratorJd(
				Integer.parseInt((String)p1[0]),
				Integer.parseInt((String)p1[1]));
	}
	
	/** Constructor. */
	public MpGeneratorJd(int numMap, int numProblems) {
		fNumMap=numMap;
		fNumProblems = numProblems;
	}

	public ArrayList<Mp> generate(Random random, Converter<Var> converter, List<Pot> pots)
			throws Exception {
		// Create sets of vars
		Set<Var> sink = VsSink.sinkVars(converter, pots);
		// Internal variables are those that are not the last variable of some pot's scope.
		Set<Var> internal = VsInternal.internalVars(pots);
		
		// Initiate arraylist
		ArrayList<Mp> generated = new ArrayList<>();
		
		// Create each problem
		for(int i=0;i<fNumProblems;i++) {
			// If there are at most fNumMap internal variables, all of them are used. For example,
			// 5 internal variables with fNumMap 10 gives all 5 every time.
			Set<Var> map = internal.size()>fNumMap ? 
					new HashSet<Var>(Util.sampleUniform(random, fNumMap, internal, false)) : internal;
			// One evidence sample per problem, drawn over sink variables only.
			Map<Var, Double> evidence = EvGeneratorTopDownModel.INSTANCE.generate(random, Space.NORMAL, converter, pots, sink, 1).get(0);
			generated.add(new Mp(map, evidence));
		}
		
		return generated;
	}
	
}
