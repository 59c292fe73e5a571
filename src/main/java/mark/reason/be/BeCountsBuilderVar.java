package mark.reason.be;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mark.inf.be.BeCounts;
import mark.inf.core.Converter;
import mark.reason.core.Scope;
import mark.reason.core.Var;

/**
 * Helper class to count bucket elimination operations.
 * 
 */
public class BeCountsBuilderVar {
	/**
     * The number two, as a BigInteger.
     */
    private static final BigInteger TWO = BigInteger.valueOf(2);

	/**
	 * The number of leaf nodes.
	 */
	private BigInteger fNumNodesLeaf;
	
	/**
	 * The number of tabular OR nodes.
	 */
	private BigInteger fNumNodesOr;
	
	/**
	 * The number of tabular AND nodes.
	 */
	private BigInteger fNumNodesAnd;
	
	/**
	 * The number of tabular OR edges.
	 */
	private BigInteger fNumEdgesOr;
	
	/**
	 * The number of tabular AND edges.
	 */
	private BigInteger fNumEdgesAnd;
	
	/**
	 * The maximum cluster size.
	 */
	private BigInteger fMaxCluster;
	
	/**
	 * The score type.
	 */
	private BeCounts.ScoreType fScoreType;
	
	/**
	 * The var-int converter.
	 */
	private Converter<Var> fConverter;
	
	/**
	 * The comparator to sort scopes.
	 */
	private Comparator<Scope> fComparator;
	
	/**
	 * The cardinality of a var minus one, as a BigInteger, for each var index.
	 */
	private BigInteger[] fVarToCardinalityMinusOne;
	
	//////////
	// SETUP
	//////////
	
	/**
	 * Constructor.
	 * @param converter			The converter to ints.
	 * @param initialScopes		The initial scopes.
	 * @param scoreType			The score type.
	 * @param comparator		The comparator to sort scopes.
	 */
	public BeCountsBuilderVar(Converter<Var> converter, List<Scope> initialScopes, BeCounts.ScoreType scoreType, Comparator<Scope> comparator) {
		fScoreType = scoreType;
		fConverter = converter;
		fComparator = comparator;
		
		// Entries are indexed by the converter's var index, so combineTwo can look up a gathered
		// var through fConverter.index.
		int[] np = fConverter.cardinalities();
		fVarToCardinalityMinusOne = new BigInteger[fConverter.length()];
		for (int i = 0; i < fConverter.length(); i++) {
			// A var with 3 values stores 2 here.
			fVarToCardinalityMinusOne[i] = BigInteger.valueOf(np[i] - 1);
		}
		
		fNumNodesLeaf = BigInteger.ZERO;
		fNumNodesOr = BigInteger.ZERO;
		fNumNodesAnd = BigInteger.ZERO;
		fNumEdgesOr = BigInteger.ZERO;
		fNumEdgesAnd = BigInteger.ZERO;
		fMaxCluster = BigInteger.ZERO;

		for (Scope s : initialScopes) {
			// Each initial scope counts as one leaf per instantiation. A scope over two binary
			// vars adds 4 leaves and can raise the max cluster to 4.
			BigInteger configs = s.numBigInstantiations();
			fNumNodesLeaf = fNumNodesLeaf.add(configs);
			fMaxCluster = fMaxCluster.max(configs);
		}
	}
	
	/**
	 * Copy the counts of another builder into this one.
	 * @param other		The builder to copy the counts from.
	 */
	public void reset(BeCountsBuilderVar other) {
		// Only the counts are copied. The converter, comparator, score type and cardinalities stay
		// this builder's own. BigInteger is immutable, so sharing the references does not tie the
		// two builders together.
		fNumNodesLeaf = other.fNumNodesLeaf;
		fNumNodesOr = other.fNumNodesOr;
		fNumNodesAnd = other.fNumNodesAnd;
		fNumEdgesOr = other.fNumEdgesOr;
		fNumEdgesAnd = other.fNumEdgesAnd;
		fMaxCluster = other.fMaxCluster;
	}

	//////////
	// operations
	//////////
	
	/**
	 * Combine the scopes in the closure.
	 * @param closure		The closure of operations.
	 * @param gathered		The variable that was gathered in the closure.
	 * @return The new scope that will be placed in the frontier.
	 */
	public Scope combineAll(List<Scope> closure, Var gathered) {
		Scope newScope = Scope.staticCombineScope(closure);
		BigInteger numConfigsNew = newScope.numBigInstantiations();
		// A single-scope closure builds no AND node and adds nothing to the counts or the max
		// cluster.
		if (closure.size() > 1) {
			fNumNodesAnd = fNumNodesAnd.add(numConfigsNew);
			// Each AND node has one edge per combined scope. 8 configurations from 3 scopes add 8
			// nodes and 24 edges.
			fNumEdgesAnd = fNumEdgesAnd.add(numConfigsNew.multiply(BigInteger.valueOf(closure.size())));
			fMaxCluster = fMaxCluster.max(numConfigsNew);
		}
		if (gathered == null) {
			return newScope;
		}
		// Each configuration left after forgetting the var is one OR node. Each configuration
		// before forgetting feeds one OR edge.
		Scope gatheredScope = newScope.forgetScope(Collections.singleton(gathered));
		BigInteger numConfigsBefore = numConfigsNew;
		BigInteger numConfigsAfter = gatheredScope.numBigInstantiations();
		fNumNodesOr = fNumNodesOr.add(numConfigsAfter);
		fNumEdgesOr = fNumEdgesOr.add(numConfigsBefore);
		return gatheredScope;
	}

	/**
	 * Combine the scopes in the closure.
	 * @param closure		The closure of operations.
	 * @param gathered		The variable that was gathered in the closure.
	 * @return The new scope that will be placed in the frontier.
	 */
	public Scope combineTwo(List<Scope> closure, Var gathered) {
		// combine
		Scope[] sortedClosure = closure.toArray(new Scope[closure.size()]);
		// The comparator fixes the pairwise combining order, which decides the sizes of the
		// intermediate scopes and so the counts.
		Arrays.sort(sortedClosure, fComparator);
		
		Scope current = sortedClosure[0];
		
		if (sortedClosure.length > 1) {
			BigInteger configs = current.numBigInstantiations();
			for (int i = 1; i < sortedClosure.length; i++) {
				// Each pairwise step adds one AND node per configuration of the result, with two
				// edges each.
				current = current.combineScope(Collections.singletonList(sortedClosure[i]));
				configs = current.numBigInstantiations();
				fNumNodesAnd = fNumNodesAnd.add(configs);
				fNumEdgesAnd = fNumEdgesAnd.add(configs.multiply(TWO));
			}
			// Only the scope at the end of the chain is compared with the max cluster.
			fMaxCluster = fMaxCluster.max(configs);
		}
		
		// gather
		if (gathered == null) {
			return current;
		}
		Scope gatheredScope = current.forgetScope(Collections.singleton(gathered));
		BigInteger numConfigsAfter = gatheredScope.numBigInstantiations();
		// Gathering k values pairwise takes k-1 OR nodes per remaining configuration. 6 remaining
		// configurations over a 3-valued var give 12 nodes and 24 edges.
		BigInteger numOrNodes = numConfigsAfter.multiply(fVarToCardinalityMinusOne[fConverter.index(gathered)]);
		fNumNodesOr = fNumNodesOr.add(numOrNodes);
		fNumEdgesOr = fNumEdgesOr.add(numOrNodes.multiply(TWO));
		return gatheredScope;
	}
	
	/**
	 * @return The counts accumulated so far.
	 */
	public BeCounts counts() {
		return new BeCounts(
			fNumNodesLeaf,
			fNumNodesOr,
			fNumNodesAnd,
			fNumEdgesOr,
			fNumEdgesAnd,
			fMaxCluster,
			fScoreType);
	}
}
