/*
 * Answers evidence queries on mark/reason pots by translating them into SamIam tables and then
 * into il2 tables, and running an il2 jointree built from an elimination order given by a
 * generator. A Var reaches the jointree through two converters in turn: Converter1 gives its
 * SamIam variable, and the il2 Converter gives that variable's integer index. sopAssertEvidence
 * passes evidence to the jointree, and sopValue, sopPartials, sopMarginals and sopPosteriors read
 * results from it.
 */
package mark.bridge.samiam;

import edu.ucla.belief.FiniteVariable;

import il2.bridge.Converter;
import il2.inf.jointree.UnindexedSSAlgorithm;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.core.shell.Info;
import mark.reason.core.CoreUtil;
import mark.reason.core.Var;
import mark.reason.inf.IecSop;
import mark.reason.net.Pot;
import mark.reason.struct.EoGenerator;

public class IecSopJointree2 implements IecSop, CliObject {
	private String fName;
	private Converter1 fConverter;
	private Converter fConverter2;
	private UnindexedSSAlgorithm fJt;
	/**
	 * req1 must hold a Random and the pot list, and opt1 must hold the name and a generator
	 * resolved through CliUtil.cli2. The Var converter is derived from the pots before
	 * construction.
	 */
	public static Object create(Object[] req1, Object[] opt1) 
		throws Exception  {
		// Check parameters. 
		CliUtil.CheckParameters(2, req1, 2, opt1);
		String name1 = (String) opt1[0];
		EoGenerator gen1 = (EoGenerator) CliUtil.cli2(opt1[1]);
		Random rn1 = (Random) req1[0];
		List<Pot> pots = (List<Pot>) req1[1];
		mark.inf.core.Converter<Var> conv1 = CoreUtil.converter(pots);
		return new IecSopJointree2(name1, rn1, gen1, conv1, pots);
	}
	public IecSopJointree2(String name, Random r1, EoGenerator g1, 
		mark.inf.core.Converter<Var> conv1, List<Pot> pots) throws Exception {
		fName = name;
		fConverter = new Converter1(conv1.sources());
		// Initialised from the SamIam variables built on the previous line, so the il2 indexes
		// cover exactly the converted variables.
		fConverter2 = new Converter();
		fConverter2.init(new ArrayList<FiniteVariable>(
			fConverter.il1VariableSet()));
		
		// Build the jointree from the elimination order produced by the generator.
		fJt = UnindexedSSAlgorithm.create(
			Util.il1ToIl2Tables(fConverter2, fConverter.il1Potentials(pots)), 
			fConverter2.convert(fConverter.il1VariableList(
				g1.generateSimple(r1, conv1, pots, conv1.sources()))));
	}
	@Override public String iecName() {return fName;}
	/**
	 * The flag is not consulted. Evidence is translated from Var to state index, truncated from
	 * double, then to SamIam states and il2 indexes.
	 */
	@Override public void sopAssertEvidence(Random r1, Map evidence, 
		boolean instance) {
		HashMap<FiniteVariable, Object> ev1 = 
			fConverter.il1Instantiation(evidence);	
		fJt.setEvidence(fConverter2.convert(ev1));
	}
	@Override public double sopValue(Random r1) throws Exception {
		return fJt.prEvidence();
	}
	/**
	 * Maps the Var through both converters to its il2 index, then copies the parameters of the
	 * jointree's partial table wrapped in PotTable2.
	 */
	@Override public double[] sopPartials(Random r1, Var x1) {
		FiniteVariable var = fConverter.il1Variable(x1);
		int j1 = fConverter2.convert(var);
		return (new PotTable2(fConverter, fConverter2, fJt.varPartial(j1))).parametersClone();
	}
	/**
	 * Same path as sopPartials, reading the joint table instead.
	 */
	@Override public double[] sopMarginals(Random r1, Var x1) {
		FiniteVariable var = fConverter.il1Variable(x1);
		int j1 = fConverter2.convert(var);
		return (new PotTable2(fConverter, fConverter2, fJt.varJoint(j1))).parametersClone();		
	}
	/**
	 * Same path, reading the conditional table instead.
	 */
	@Override public double[] sopPosteriors(Random r1, Var x1) throws Exception {
		FiniteVariable var = fConverter.il1Variable(x1);
		int j1 = fConverter2.convert(var);
		return (new PotTable2(fConverter, fConverter2, fJt.varConditional(j1))).parametersClone();		
	}
	/**
	 * Normalized maximum of the cluster statistics; the methods below give the cluster total and
	 * the separator figures the same way.
	 */
	public double log2MaxCluster() {
		return fJt.getClusterStats().getNormalizedMax();		
	}
	public BigInteger numClusterEntries() {
		return fJt.getClusterStats().getTotal();		
	}
	public double log2MaxSeparator() {
		return fJt.getSeparatorStats().getNormalizedMax();		
	}
	public BigInteger numSeparatorEntries() {
		return fJt.getSeparatorStats().getTotal();		
	}	
	/**
	 * The first two acStats entries are truncated to long and reported as nodes and edges,
	 * alongside the four cluster and separator figures.
	 */
	@Override public Info iecDescription() throws Exception {
		Info ii = new Info();
		double dl1[] = fJt.acStats();
		long nodes = (long) dl1[0];
		long edges = (long) dl1[1];
		double maxClust = log2MaxCluster();	
		double maxSep = log2MaxSeparator();
		BigInteger entClust = numClusterEntries();
		BigInteger entSep = numSeparatorEntries();
		ii.add("nodes", "Nodes", nodes);
		ii.add("edges", "Edges", edges);
		ii.add("maxCluster", "Normalized Max Cluster", maxClust);
		ii.add("numClustEntries", "Number Cluster Entries", entClust);
		ii.add("maxSeparator", "Normalized Max Separator", maxSep);
		ii.add("numSeparatorEntries", "Number Separator Entries", entSep);
		return ii;
	}	
}
