package mark.reason.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.core.util.Util;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.struct.EoGenerator;

/**
 * Generate several Mps with an order of elimination objects.
 * The first map variables are the first consecutive eliminated and so on. 
 * 
 *
 */
public class MpGeneratorOrder implements MpGenerator, CliObject {
	
	/**
	 * Cap on the map variables in each generated Mp.
	 */
	static private int NUM_MAP_VARIABLES = 25;
	
	private int fNumProblems = 10; 
	private EoGenerator fEoe; 
	
	public static Object create(Object[] p0, Object[] p1) throws Exception {
		// Two back parameters: an elimination order generator and the number of problems.
		mark.core.shell.CliUtil.CheckParameters(0, p0, 2, p1); 
		return new MpGeneratorOrder( 
				(EoGenerator) CliUtil.cli2(p1[0]),
				Integer.parseInt((String)p1[1]));
	}
		
	/** Construct a generator by giving an order-of-elimination-generator. */
	public MpGeneratorOrder(EoGenerator eoe, int numProblems) { 
		fEoe = eoe; 
		fNumProblems = numProblems; 
	}
	
	/** Split the elimination order into <code>numProblems</code> consecutive parts, one Mp per part. */
	public ArrayList<Mp> generate(Random random, Converter<Var> converter, List<Pot> pots) throws Exception {
		// The order covers all source variables of the converter.
		List<Var> order = fEoe.generateSimple(random, converter, pots, converter.sources()); 
			
		ArrayList<Mp> generated = new ArrayList<>();
		for(int i=0;i<fNumProblems;i++) {
			// Part i ends where part i+1 starts, so the parts are adjacent and never overlap.
			int start = Util.equalSizeFirst(order.size(), fNumProblems, i); 
			int end = Util.equalSizeFirst(order.size(), fNumProblems, i+1);
			Set<Var> vars = new HashSet<Var>();
			for(int j=start;j<end;j++) {
				vars.add(order.get(j)); 
			}
			// Sample the numMapVaraibles
			if (vars.size()>NUM_MAP_VARIABLES)
				vars = new HashSet<Var>(mark.core.math.Util.sampleUniform(random, NUM_MAP_VARIABLES, vars, false));
			// These Mps carry no evidence.
			generated.add(new Mp(vars, new HashMap<Var, Double>()));
		}
		return generated; 
	}
}
