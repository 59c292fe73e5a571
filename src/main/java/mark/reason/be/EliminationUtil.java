package mark.reason.be;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.shell.Info;
import mark.core.text.Util;
import mark.inf.ac.AcBuilder;
import mark.inf.be.BeCounts;
import mark.inf.be.BeKnownOrder;
import mark.inf.core.Converter;
import mark.inf.eo.Eoe;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.struct.EoGenerator;

/**
 * A collection of miscellaneous utilities
 * 
 *
 */
public class EliminationUtil {
	
	///////////////
	// BUCKET ELIMINATION
	///////////////
	
	/**
	 * Perform tabular variable elimination, but record how many nodes the result would require.
	 * The elimination order is explicitly given.
	 * A node is only built for combining multiple children.
	 * If a variable is gathered up, it is not explicitly combined into the scope's values.
	 * @param order			The variables.
	 * @param cpts			The scopes.
	 * @param careGlobally	Whether we care if a CPT does not mention the var but is affected globally.
	 * @param scopeComparator	To sort scopes, if using pair combiner.
	 * @return The tabular counts
	 */
	public static BeCounts tabularVeCountsCombineAll(List<Var> order, List<Scope> cpts, boolean careGlobally, Comparator<Scope> scopeComparator)  throws Exception {
		// The converter supplies the var indexes and cardinalities that the builder looks up
		// during gathering.
		Converter converter = CoreUtil.converter(cpts);

		// combiner
		BeCountsBuilderVar output = new BeCountsBuilderVar(
			converter,
			cpts,
			BeCounts.ScoreType.EDGES,
			scopeComparator);

		// bucket elimination
		BeKnownOrder<Var, Scope> be = new BeKnownOrder<Var, Scope>(
			(scope) -> {return scope.variables();},
			(closure, gathered, index, total) -> {
				// The index and total arguments are not used, so every closure is combined in one
				// step.
				return output.combineAll(closure, gathered);}
			);
		
		// The counts accumulate in output through the callback during this call, so they are read
		// only afterwards.
		be.eliminate(cpts, order, careGlobally);
		
		// The score type here is EDGES, while successTest searches for orderings with NODES.
		return output.counts();
	}
	
	/**
	 * Perform tabular variable elimination, but record how many nodes the result would require.
	 * The elimination order is explicitly given.
	 * Scopes are combined two at a time.
	 * @param order			The variables.
	 * @param cpts			The scopes.
	 * @param careGlobally	Whether we care if a CPT does not mention the var but is affected globally.
	 * @param scopeComparator	To sort scopes before combining them pairwise.
	 * @return The tabular counts
	 */
	public static BeCounts tabularVeCountsCombineTwo(List<Var> order, List<Scope> cpts, boolean careGlobally, Comparator<Scope> scopeComparator)  throws Exception {
		Converter converter = CoreUtil.converter(cpts);

		// combiner
		BeCountsBuilderVar output = new BeCountsBuilderVar(
			converter,
			cpts,
			BeCounts.ScoreType.EDGES,
			scopeComparator);

		// bucket elimination
		BeKnownOrder<Var, Scope> be = new BeKnownOrder<Var, Scope>(
			(scope) -> {return scope.variables();},
			(closure, gathered, index, total) -> {
				// Unlike the combine-all variant, closures here are combined two at a time in
				// comparator order.
				return output.combineTwo(closure, gathered);}
			);
		
		be.eliminate(cpts, order, careGlobally);
		
		return output.counts();
	}
	
	//////////
	// AN OUTPUT AND A TEST
	//////////
	
	/**
	 * The output of a test of whether a tabular AC can be built.
	 */
	public static class SuccessTestOutput {
		
		/**
		 * Whether the tabular AC is anticipated to succeed.
		 */
		public boolean fWillSucceed;
		
		/**
		 * The lower bound on the available memory, in bytes.
		 */
		public long fAvailableBytesLowerBound;
		
		/**
		 * The lower bound on the available memory, in number of nodes.
		 */
		public long fAvailableNodesLowerBound;
		
		/**
		 * The ordering. May not have an entry for some variables.
		 */
		public List<Var> fEo;
		
		/**
		 * The upper bound for the required number of bytes.
		 */
		public BigInteger fRequiredBytesUpperBound;
		
		/**
		 * The upper bound for the required number of nodes.
		 */
		public BigInteger fRequiredNodesUpperBound;
		
		/**
		 * The log base 2 of the maximum cluster size.
		 */
		public double fLog2MaxCluster;
		
		/**
		 * The detailed counts, relevant to the ordering.
		 */
		public BeCounts fCounts;
		
		/**
		 * Constructor.
		 * @param willSucceed				Whether the tabular will succeed.
		 * @param availableBytesLb			The minimum number of bytes likely to be available.
		 * @param availableNodesLowerBound	The minimum number of nodes likely to be available.
		 * @param order						The ordering that succeeded to give this result.
		 * @param requiredBytes				The number of bytes required for this ordering.
		 * @param requiredNodesUb			The number of nodes required for this ordering.
		 * @param log2MaxCluster			The lg of the maximum cluster size.
		 * @param detailedCounts			The detailed counts relevant to the ordering.
		 */
		public SuccessTestOutput(
				boolean willSucceed,
				long availableBytesLb,
				long availableNodesLowerBound,
				List<Var> order,
				BigInteger requiredBytes,
				BigInteger requiredNodesUb,
				double log2MaxCluster,
				BeCounts detailedCounts) {
			fWillSucceed = willSucceed;
			fAvailableBytesLowerBound = availableBytesLb;
			fAvailableNodesLowerBound = availableNodesLowerBound;
			fEo = order;
			fRequiredBytesUpperBound = requiredBytes;
			fRequiredNodesUpperBound = requiredNodesUb;
			fLog2MaxCluster = log2MaxCluster;
			fCounts = detailedCounts;
		}
		
		@Override
		public String toString() {
			return Util.join(
				" ",
				new Object[] {
				"willSucceed=" + fWillSucceed,
				"availByteLb=" + fAvailableBytesLowerBound,
				"availNodesLb=" + fAvailableNodesLowerBound,
				"log2MaxCluster=" + fLog2MaxCluster,
				"reqBytesUb=" + fRequiredBytesUpperBound,
				"reqNodesUb=" + fRequiredNodesUpperBound
				}
			);
		}
		
		/**
		 * Get the info.
		 * @return the info.
		 */
		public Info info() throws Exception {
			Info result = new Info();
			fillInfo(result);
			return result;
		}
		
		/**
		 * Fill the info.
		 * @param result	Where to put the result.
		 */
		public void fillInfo(Info result) throws Exception {
			result.add("tabularWillSucceed", "Tabular Will Succeed", fWillSucceed);
			result.add("availableBytesLb", "Available Bytes Lower Bound", fAvailableBytesLowerBound);
			result.add("availableNodesLb", "Available Nodes Lower Bound", fAvailableNodesLowerBound);
			result.add("log2MaxCluster", "Log_2 of Maximum Cluster Size", fLog2MaxCluster);
			result.add("requiredBytesUb", "Required Bytes Upper Bound", fRequiredBytesUpperBound);
			result.add("requiredNodesUb", "Required Nodes Upper Bound", fRequiredNodesUpperBound);
			// The failure result from successTest leaves fCounts null, so the detailed counts are
			// only added for a result that came from a generated ordering.
			if (fCounts != null) {
				result.add("detailedCounts", "Detailed Counts", fCounts.info());
			}
		}
	};
	
	/**
	 * Given scopes, pick an elimination ordering that seems likely to result in a low tabular AC size.
	 * @param r				The random number generator.
	 * @param targetOnly	Whether we should only gather non-source nodes.
	 * @param converter		The converter between vars and ints, known to handle all vars in order and cpts.
	 * @param cpts			The scopes.
	 * @param eoGenerator	Something that generates the elimination ordering.
	 * @param fixedVars		Vars that are forced into the ordering.
	 * @param unlimited		If true, assume unlimited memory is available.
	 * 							If false, punt when try to exceed memory and see if still likely to succeed.
	 * @param scopeComparator		To sort scopes, if using pair combiner.
	 * @return The outcome of the test.
	 */
	public static SuccessTestOutput successTest(
		Random r,
		boolean targetOnly,
		Converter<Var> converter,
		List<? extends Scope> cpts,
		EoGenerator eoGenerator,
		List<Set<Var>> fixedVars,
		boolean unlimited,
		final Comparator<Scope> scopeComparator) throws Exception {
		
		// find the available memory
		Runtime r2 = Runtime.getRuntime();
		// Free memory is measured after a collection request, so that garbage left from earlier
		// work is less likely to be counted as used.
		r2.gc();
		
		// 100 * 1024 * 1024 = 104,857,600 bytes held back from the node budget.
		long kMetaDataBytes = 100 * 1024 * 1024;// Say we have a 100 MiB buffer for meta-data
		// This is maximum heap minus the bytes in use minus the reserve. It goes negative when the
		// heap is nearly full, and then availableNodes is negative too and no ordering fits.
		long availableBytes = r2.maxMemory() - (r2.totalMemory() - r2.freeMemory()) - kMetaDataBytes;
		long kMaxAvailableNodes = targetOnly ? 1073741773L : 2147483547L;
		// Each node costs a 4-byte table index plus the node's own bytes.
		long metaDataBytesPerBytePerNode = (4 + AcBuilder.BYTES_PER_NODE); // 4 bytes for an int into the table, then the node bytes
        
        // convert to a number of nodes
        long bytesPerNode;
        if (targetOnly) {
        	bytesPerNode = metaDataBytesPerBytePerNode;
        } else {
        	bytesPerNode = 8;
        }
        BigInteger bytesPerNodeBigInteger = BigInteger.valueOf(bytesPerNode);
        
        // With 800,000,000 available bytes at 8 bytes per node this gives 100,000,000 nodes, below
        // either cap.
        long availableNodes = Math.min(availableBytes / bytesPerNode, kMaxAvailableNodes);
        BigInteger availNodesBigInt = BigInteger.valueOf(availableNodes);
        
        ArrayList<Scope> cpts2 = new ArrayList<>(cpts);
        // A one-var scope per source makes each source's table count as leaves, so the score
        // covers both source and target costs.
        if (targetOnly) {
        	// the score will be sources cost plus target cost
        	for (Var source : converter.sources()) {
        		cpts2.add(new Scope(source));
        	}
        }

		// generate the elimination ordering
		Eoe.Result<List<Var>> intermediateResult = eoGenerator.generate(
        	r,
        	converter,
        	cpts2,
        	fixedVars,
        	true,
			new EoStrategyTabularEliminationSlots(converter, cpts2, BeCounts.ScoreType.NODES, scopeComparator),
        	unlimited ? null : availNodesBigInt);

		// No ordering came back, so the result has no order, bounds or counts and a log2 max
		// cluster of NaN.
		if (intermediateResult == null) {
			return new SuccessTestOutput(false, availableBytes, availableNodes, null, null, null, Double.NaN, null);
		}
		
		// return the result
		BeCounts counts = (BeCounts) intermediateResult.fScore;
		// BigInteger.compareTo returns -1, 0 or 1, so this succeeds exactly when the required
		// nodes do not exceed the available nodes.
		return new SuccessTestOutput(
			counts.numNodes.compareTo(availNodesBigInt) != 1,
			availableBytes,
			availableNodes,
			intermediateResult.fOrder,
			counts.numNodes.multiply(bytesPerNodeBigInteger),
			counts.numNodes,
			intermediateResult.fLog2MaxCluster,
			counts);
	}
}
