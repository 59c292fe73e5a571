/*
 * Static helpers for scopes and variables. One group builds a Converter over the union of scope
 * variables, then a moral graph as a Var adjacency map; integerMoralGraph turns that map into
 * index rows for the elimination-order routines in mark.inf.eo.Util. That conversion must come
 * after the moral graph is built, using a converter over the same variables. Other helpers
 * translate evidence between Var-to-Double, Var-to-Integer, name-keyed and LitMap logic forms. The
 * rest fill parameter arrays through a Space.EncodeOp and adapt Var/Pot to AcWriter.Mapper.
 * PROB_FORMAT is the only shared state.
 */
package mark.reason.core;

import java.io.BufferedReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.io.Util;
import mark.core.math.Space;
import mark.core.util.OrderedSet;
import mark.inf.ac.AcWriter;
import mark.inf.core.Converter;
import mark.inf.core.IteratorDual;
import mark.inf.core.LitMap;
import mark.inf.eo.Eoe;
import mark.inf.eo.Eos;
import mark.reason.net.Pot;
import mark.reason.plg.Node;
import mark.reason.plg.NodeTrue;

public class CoreUtil {
	/** Returns the scopes as a set of int arrays, using converter */
	public static int[][] convertScopesToIntSets(List<Scope> scopes,Converter<Var> converter) {
		int[][] result = new int[scopes.size()][];
		int i = 0;
		for (Scope c : scopes)
			result[i++] = converter.reallySortedIndices(c.variables());
		return result;
	}
	
	/**
	 * Returns a mapper for writing AC.
	 */
	public static AcWriter.Mapper<Var,Pot> mapper(final String name,final LitMap<Var,Pot> lm,final boolean simpleParameters,final boolean evidence) {
		// The anonymous Mapper captures the four final arguments and hands every other query to
		// the Var or Pot it is given, so it holds no state of its own.
		return new AcWriter.Mapper<Var,Pot>() {
			public String name() { return name; }
			public LitMap<Var, Pot> lm() { return lm; }
			public boolean simpleParameters() { return simpleParameters; }
			public boolean evidence() { return evidence; }
			public String domainElementToString(Var element, int value) { return element.domainElementToString(value); }
			public Var lastVariable(Pot equation) { return equation.lastVariable(); }
			public Map<Var,Double> mapInstantiation(Pot e, int instantiation) { return e.mapInstantiation(instantiation); }
			public List<Var> variables(Pot equation) { return equation.variables(); }
		};
	}
		
	/**
	 * Reads the entire reader as one string. Groups are split on ';' and names within a group on
	 * whitespace, and group order is kept. For example "A B ; C" gives [{A,B},{C}]. Any name not
	 * found in list throws, naming the bad token.
	 */
	public static ArrayList<HashSet<Var>> readOrderedVariablePartition(BufferedReader br, Collection<Var> list) throws Exception {
		HashMap<String,Var> varNameToVar = nameToVarMap(list);
		ArrayList<HashSet<Var>> partition = new ArrayList<HashSet<Var>>();
		String[] groupStrings = Util.stringFromReader(br).trim().split(";");
		for (String g : groupStrings) {
			HashSet<Var> vGroup = new HashSet<Var>();
			partition.add(vGroup);
			for (String vString : g.trim().split("\\s+")) {
				Var v = varNameToVar.get(vString);
				if (v == null)
					throw new Exception("Variable " + vString + " is not valid!");
				vGroup.add(v);
			}
		}
		return partition;
	}
		
	public static Converter<Var> converter(List<? extends Scope> scopes) {
		// The converter covers the union of all scope variables, with names compared by
		// Var.NAME_COMPARATOR.
		return new Converter<Var>(CoreUtil.variables(scopes),Var.VAR_TO_DOMAIN_SIZE,Var.VAR_TO_NAME,Var.NAME_COMPARATOR);
	}
	
	public static HashMap<String,Var> nameToVarMap(Collection<Var> variables) {
		HashMap<String,Var> result = new HashMap<String,Var>();
		// If two variables share a name, the one iterated last wins.
		for (Var v : variables) result.put(v.name(), v);
		return result;
	}

	public static HashMap<Var,Integer> varToNumValuesMap(Collection<Var> vars) {
		HashMap<Var,Integer> result = new HashMap<Var,Integer>();
		for (Var v : vars) result.put(v, v.domainSize());
		return result;
	}
	
	public static HashMap<Var,HashMap<String,Integer>> varToValNameToValMap(Set<Var> vars) {
		// This inverts domainElementToString for each variable, mapping a value's printed name
		// back to its index. For a domain of size 3, the indices 0, 1 and 2 each get the key for
		// their string form.
		HashMap<Var,HashMap<String,Integer>> varToValNameToValMap = new HashMap<Var,HashMap<String,Integer>>();
		for (Var var : vars) {
			HashMap<String,Integer> valToNumMap = new HashMap<String,Integer>();
			for (int val = 0; val < var.domainSize(); ++val)
				valToNumMap.put(var.domainElementToString(val),val);
			varToValNameToValMap.put(var, valToNumMap);
		}
		return varToValNameToValMap;
	}
	
	public static HashMap<Var,Integer> doubleEvidenceToIntEvidence(Map<Var,Double> evidence) {
		// A null map passes through as null rather than becoming an empty map.
		if (evidence == null) return null;
		HashMap<Var,Integer> result = new HashMap<Var,Integer>();
		for (Var var : evidence.keySet())
			result.put(var, evidence.get(var).intValue());
		return result;
	}

	public static HashMap<Var,Double> intEvidenceToDoubleEvidence(Map<Var,Integer> evidence) {
		if (evidence == null) return null;
		HashMap<Var,Double> result = new HashMap<Var,Double>();
		for (Var var : evidence.keySet())
			result.put(var, evidence.get(var).doubleValue());
		return result;
	}

	public static HashMap<String,String> varNameToValName(Map<Var,Double> evidence) {
		HashMap<String,String> result = new HashMap<String,String>();
		for (Var v : evidence.keySet())
			result.put(v.name(), v.domainElementToString(evidence.get(v).doubleValue()));
		return result;		
	}
	
	public static HashSet<Integer> logicEvidence(Map<Var,Double> dEvidence,LitMap lm) {
		// The double evidence is truncated to ints first, because the LitMap lookup takes integer
		// values.
		return lm.correspondingLogicEvidence(doubleEvidenceToIntEvidence(dEvidence));
	}

	public static HashMap<Var,Double> bnEvidence(int[] conjunction,LitMap lm) throws Exception {
		return intEvidenceToDoubleEvidence(lm.correspondingSrcEvidence(conjunction));
	}
	
	public static HashMap<Var,Double> stringEvidenceToDoubleEvidence(Converter<Var> converter,Map<String,Integer> evidence) throws Exception {
		HashMap<Var,Double> result = new HashMap<Var,Double>();
		for (String name : evidence.keySet()) {
			Var var = converter.src(name);
			// A name unknown to the converter aborts the whole conversion instead of being
			// skipped.
			if (var == null)
				throw new Exception("Variable with name " + name + " does not exist in the network!");
			double value = evidence.get(name).doubleValue();
			result.put(var, value);
		}
		return result;
	}
	
	public static HashMap<String,Integer> doubleEvidenceToStringEvidence(Map<Var,Double> evidence) {
		HashMap<String,Integer> result = new HashMap<String,Integer>();
		for (Var var : evidence.keySet()) {
			double value = evidence.get(var);
			// The cast truncates toward zero, the same way doubleEvidenceToIntEvidence does.
			result.put(var.name(),(int)value);
		}
		return result;
	}
	
	public static HashSet<Var> variables(List<? extends Scope> scopes) {
		// Variables shared by several scopes are collapsed by the HashSet, and the iteration order
		// is unspecified; sortedVariables gives a fixed order by name.
		HashSet<Var> vars = new HashSet<Var>();
		for (Scope scope : scopes) vars.addAll(scope.variables());
		return vars;
	}

	public static ArrayList<Var> sortedVariables(List<? extends Scope> scopes) {
		ArrayList<Var> list = new ArrayList<Var>(variables(scopes));
		Collections.sort(list, Var.NAME_COMPARATOR);
		return list;
	}

	public static double log2MaxClusterSize(List<? extends Scope> scopes,List<Var> oInput,boolean computeTree) {
		// This builds its own converter, taking domain sizes from VarDiscrete.VAR_TO_DOMAIN_SIZE.
		// oInput and the moral graph are both turned into converter indices before the cluster
		// size is computed.
		Converter<Var> converter = new Converter<Var>(CoreUtil.variables(scopes),VarDiscrete.VAR_TO_DOMAIN_SIZE,Var.VAR_TO_NAME,Var.NAME_COMPARATOR);
		return mark.inf.eo.Util.log2MaxClusterSize(converter.sortedIndices(oInput),converter.cardinalities(),integerMoralGraph(converter,moralGraph(scopes)),computeTree);
	}

	public static Eoe.Result<List<Var>> eoResult(Converter<Var> converter,List<? extends Scope> scopes,List<Var> oInput,boolean computeTree,
			                                     Eos eos,Comparable priority) throws Exception {
		// A null converter is replaced by one over the union of the scope variables. A converter
		// supplied by the caller must cover every variable in scopes and oInput.
		if (converter == null) converter = new Converter<Var>(CoreUtil.variables(scopes),Var.VAR_TO_DOMAIN_SIZE,Var.VAR_TO_NAME,Var.NAME_COMPARATOR);
		Eoe.Result<int[]> result = mark.inf.eo.Util.eoResult(converter.sortedIndices(oInput),converter.cardinalities(),integerMoralGraph(converter,moralGraph(scopes)),computeTree,eos,priority);
		// The index-based result is rewrapped together with oInput, so callers get Var lists back.
		return new Eoe.Result(result,oInput);
	}

	/**
	 * Returns the moral graph for bns, as a map from a variable to the set of other variables
	 * to which it is adjacent in the moral graph.
	 */
	public static HashMap<Var,HashSet<Var>> moralGraph(List<? extends Scope> bns) {
		HashMap<Var,HashSet<Var>> adjacencyMap = new HashMap<Var,HashSet<Var>>();
		// Every variable gets an entry first, so one that only appears in single-variable scopes
		// ends up with an empty neighbour set rather than no key.
		for (Var var : CoreUtil.variables(bns))
			adjacencyMap.put(var,new HashSet<Var>());
		// connect every pair of variables in each scope
		for (Scope c : bns) {
			OrderedSet<Var> fathers = c.variables();
			// Each unordered pair is visited once (j > i) and recorded in both directions. For
			// example, a scope {A,B,C} adds A-B, A-C and B-C symmetrically, and no variable is
			// linked to itself.
			for (int i = 0; i < fathers.size(); ++i) {
				Var srcF1 = fathers.get(i);
				HashSet<Var> neighbors1 = adjacencyMap.get(srcF1);
				for (int j = i+1; j < fathers.size(); ++j) {
					Var srcF2 = fathers.get(j);
					HashSet<Var> neighbors2 = adjacencyMap.get(srcF2);
					neighbors1.add(srcF2);
					neighbors2.add(srcF1);
				}
			}
		}
		return adjacencyMap;
	}
	
	public static int[][] integerMoralGraph(Converter<Var> converter,HashMap<Var,HashSet<Var>> moralGraph) {
		int[][] result = new int[converter.length()][];
		for (int i = 0; i < result.length; ++i)
			result[i] = converter.sortedIndices(moralGraph.get(converter.src(i)));	
		return result;
	}

	/**
	 * Returns the set of potentials mentioning each variable in network, according to the ordering of potentials in network.
	 */
	public static <T extends Scope> HashMap<Var,ArrayList<T>> varToScopeSetMap(List<T> list) {
		HashMap<Var,ArrayList<T>> result = new HashMap<Var,ArrayList<T>>();
		// The lists are created before the scopes are scanned, so result.get never returns null
		// below. A scope is appended once for each of its variables, in list order.
		for (Var var : CoreUtil.variables(list))
			result.put(var, new ArrayList<T>());		
    	for (Scope c : list)
    		for (Var var : c.variables())
    			result.get(var).add((T)c);
		return result;
	}

	/**
	 * Reorders correspondingParameters according to the dual iteration of s1 against s2.
	 */
	public static double[] rearrangeParameters(Scope s1,double[] correspondingParameters,Scope s2) {
		double[] result = new double[correspondingParameters.length];
		IteratorDual iterator = s1.di(s2,null);
		// The i-th input value is written to the position the dual iterator yields at step i.
		// correspondingParameters must hold at least numInstantiations entries.
		for (int i = 0; i < iterator.numInstantiations(); ++i)
			result[iterator.next()] = correspondingParameters[i];
		return result;
	}

	/** Returns uniform parameter values for scope. */
	public static double[] uniformParameters(Space.EncodeOp op,Scope scope) throws Exception {
		double[] result = new double[scope.numPositions()];
		// Every position gets the encoding of 1 divided by the last variable's domain size. For
		// example, a domain of size 4 gives op.encode(0.25) throughout.
		Arrays.fill(result, op.encode(1.0/scope.lastVariable().domainSize()));
		return result;
	}

	public static double[] evidenceParameters(Space.EncodeOp op,Var var,int val) throws Exception {
		double[] result = new double[var.domainSize()];
		// This gives an indicator over the variable's domain. For a domain of size 3 and val 1,
		// the result is [zero, one, zero] in op's encoding; a val outside the domain throws when
		// indexed.
		Arrays.fill(result, op.zero());
		result[val] = op.one();
		return result;
	}

	/** Sets result to one or zero, according to msg, at each instantiation of scope satisfying prem. */
	public static void someParametersFromPlg(Space.EncodeOp op,Scope scope,double[] result,Node prem,Node msg) throws Exception {
		SingleIterator si = scope.siMap(null);
		for (int i = 0; i < si.numCompatibleInstantiations(); ++i) {
			int dInputInstantiation = si.next();
			// si.w is the current instantiation after next() and is what both nodes test.
			// Positions whose premise fails are left untouched, so the caller's earlier contents
			// survive.
			if (prem.modelTest(si.w)) {
				result[dInputInstantiation] = msg.modelTest(si.w) ? op.one() : op.zero();
			}				
		}
	}

	/** Returns parameters for scope that are one where msg holds and zero elsewhere. */
	public static double[] parametersFromPlg(Space.EncodeOp op,Scope scope,Node msg) throws Exception {
		double[] result = new double[scope.numPositions()];
		NodeTrue mTrue = NodeTrue.INSTANCE;
		// With NodeTrue.INSTANCE as the premise, the result is decided by msg alone at every
		// instantiation the iterator yields.
		someParametersFromPlg(op,scope,result,mTrue,msg);
		return result;
	}

	/**
	 * Scientific notation with up to six fraction digits; for example, 0.000123456789 prints as
	 * 1.234568E-4.
	 */
	public static final DecimalFormat PROB_FORMAT = new DecimalFormat("0.######E0");
}
