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
 * Generate root vars as map vars and sink vars as evidence vars. 
 *
 */
public class MpgChanghe implements MpGenerator, CliObject {
	
	/**
	 * Caps on map and evidence variables, and the number of Mps to generate.
	 */
	int fNumMap, fNumEvidence, fNumProblems;
	
	/**
	 * Create instance of MpgChanghe.
	 * @param p0 Array of front parameters.
	 * @param p1 Array of back parameters.
	 * @return MpgChanghe.
	 * @throws Exception Error creating MpgChanghe.
	 */
	public static Object create(Object[] p0, Object[] p1) throws Exception {
		mark.core.shell.CliUtil.CheckParameters(0, p0, 3, p1); 
		return new MpgChanghe(
				Integer.parseInt((String)p1[0]),
				Integer.parseInt((String)p1[1]),
				Integer.parseInt((String)p1[2]));
	}
	
	/** Constructor. */
	public MpgChanghe(int numMap, int numEvidence, int numProblems) {
		fNumMap=numMap;
		fNumEvidence=numEvidence;
		fNumProblems=numProblems;
	}

	public ArrayList<Mp> generate(Random random, Converter<Var> converter, List<Pot> pots)
			throws Exception {
		// Create evidence candidates
		Set<Var> sink = VsSink.sinkVars(converter, pots);
		
		// Create map candidates
		Set<Var> root = VsRoot.rootVars(pots);
		// Sink variables are removed from the map candidates, so map and evidence variables never
		// overlap.
		root.removeAll(sink);
		
		// Initiate arraylist
		ArrayList<Mp> generated = new ArrayList<>();
		
		// Create each problem
		for(int i=0;i<fNumProblems;i++) {
			// If there are no more sink variables than fNumEvidence, all of them are fixed.
			Set<Var> evidenceVars = sink.size()>fNumEvidence ? 
					new HashSet<Var>(Util.sampleUniform(random, fNumEvidence, sink, false)) : sink;
			// This set becomes the Mp's map variables. If there are no more candidates than
			// fNumMap, all roots are used.
			Set<Var> mapVars = root.size()>fNumMap ? 
					new HashSet<Var>(Util.sampleUniform(random, fNumMap, root, false)) : root;
			// Evidence values are drawn only for the variables selected above.
			Map<Var, Double> evidence = EvGeneratorTopDownModel.INSTANCE.generate(random, Space.NORMAL, converter, pots, evidenceVars, 1).get(0);
			generated.add(new Mp(mapVars, evidence));
		}
		
		return generated;
	}
}
