/*
 * Represents a noisy-min conditional distribution of the last scope variable, the child, given the
 * other variables, the parents. Each parent value and a leak each give a distribution over child
 * values, and the child takes the smallest of these independent contributions. Parameters arrive
 * as one flat array, as per-parent tables plus a leak row, or as a flat array with a per-parent
 * state order, and every path ends in the four-argument init, which normalizes the tables and
 * caches greater-or-equal tail sums. getCp reads those tail sums to give single probabilities,
 * while tables1 to tables3 expand the model into pots joined by a chain of min pots.
 */
package mark.reason.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.math.DoubleArrays;
import mark.core.math.Space;
import mark.core.util.Pair;
import mark.inf.core.MapPreToOrig;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.core.VarDiscrete;

/**
 * The scope passed to every constructor must list the parents first and the child last. Every
 * index computation below treats variables().size()-1 as the parent count and the last variable's
 * domain as the child's states.
 */
public class PotNoisymin extends Pot {
	//// private state
	//// variables() specifies variables in the pot (parents plus child).
	private Space fSpace;

	private String fName;
	/**
	 * Flat parameters exactly as supplied, before normalization: for each parent in scope order
	 * and each of its values, one entry per child value, followed by one entry per child value for
	 * the leak.
	 */
	private double[] fAllModelingParms;
	
	/**
	 * Normalized copy indexed [parent][parent value][child value]; each innermost row is a
	 * distribution over child values.
	 */
	private double[][][] fParentIndexToParentValueToChildValueToParm;
	/**
	 * Normalized leak distribution over child values, the contribution present whatever values the
	 * parents take.
	 */
	private double[] fChildValueToLeakParm;
	
	/**
	 * Tail sums of the rows above: entry [i][j][s] is the sum of the parameters for child values s
	 * through the last, i.e. the chance that this parent's contribution is at least s.
	 */
	private double[][][] fParentIndexToParentValueToChildValueToGeProb;
	/**
	 * Tail sums of the leak row, built with the same backward recurrence.
	 */
	private double[] fChildValueToLeakGeProb;
	
	/**
	 * Produces the flat layout that niceParmsFromModelingParms reads back: the nested parent
	 * tables flattened in index order, with the leak row appended.
	 */
	private static double[] modelingParmsFromNiceParms(List<Var> vars, double[][][] potParms, double[] leakPotParm)
	{
		return DoubleArrays.flatten(DoubleArrays.flatten(potParms), leakPotParm);
	}

	/**
	 * Splits a flat array into fresh per-parent tables and the leak row; potParms must already
	 * have one slot per parent and leakPotParm one per child state. Example: parents with 2 and 3
	 * values and a 2-state child read 4 and then 6 entries for the parents, then the last 2 for
	 * the leak, 12 in all.
	 */
	private static void niceParmsFromModelingParms(List<Var> vars, double[] modelingParms,
			                                               double[][][] potParms, double[] leakPotParm)
	{
		int numStates = vars.get(vars.size()-1).domainSize();
		int numPotParents = vars.size()-1;
		
		int ix=0;
		for (int i=0; i<numPotParents; i++) {
			Var v = vars.get(i);
			potParms[i] = new double[v.domainSize()][numStates];
			for (int j=0; j<v.domainSize(); j++) {
				for (int s=0; s<numStates; s++)
					potParms[i][j][s] = modelingParms[ix++];
			}
		}
		
		for (int s=0; s<numStates; s++) {
			leakPotParm[s] = modelingParms[ix++];
		}
	}

	/**
	 * Core initializer that every other init path ends in; it reads variables(), so it may only
	 * run after the base constructor has set the scope. Rows are normalized in the given space and
	 * tail sums are then built from the normalized rows, while fAllModelingParms keeps the
	 * unnormalized flat values.
	 */
	private void init(Space space, String name, double[] allModelingParms, double[][][] potParm, double[] leakPotParm) throws Exception
	{
		fName = name;

		// init parameters
	
		fParentIndexToParentValueToChildValueToParm = DoubleArrays.clone(potParm);
		fChildValueToLeakParm = DoubleArrays.clone(leakPotParm);
		
		// normalize the parameters
		
		fSpace = space;
		
		double[][][] P = fParentIndexToParentValueToChildValueToParm;
		// Each parent-value row is normalized on its own, so every row and the leak become
		// separate distributions over the child.
		for (int pi=0; pi<P.length; pi++)
		for (int pj=0; pj<P[pi].length; pj++)
			DoubleArrays.normalizeInto(space, P[pi][pj]);
		
		DoubleArrays.normalizeInto(space, fChildValueToLeakParm);

		// finalize
		
		fAllModelingParms = DoubleArrays.clone(allModelingParms);
		
		// init greater-equal probabilities
		
		int numStates = lastVariable().domainSize();
		int numPotParents = fParentIndexToParentValueToChildValueToParm.length;
		
		fParentIndexToParentValueToChildValueToGeProb =
				DoubleArrays.allocate(fParentIndexToParentValueToChildValueToParm);
		
		for (int i=0; i<numPotParents; i++) {
			int numPotParentValues = variables().get(i).domainSize();
			for (int j=0; j<numPotParentValues; j++) {
				// The tail sum at the last child value is that value's own parameter, and each
				// earlier entry adds its parameter to the entry after it. Example with ordinary
				// arithmetic: the row [0.3, 0.7] gives tail sums [1.0, 0.7].
				fParentIndexToParentValueToChildValueToGeProb[i][j][numStates-1] = fParentIndexToParentValueToChildValueToParm[i][j][numStates-1];
				
				for (int s=numStates-2; s>=0; s--)
					fParentIndexToParentValueToChildValueToGeProb[i][j][s]
						= space.addOp().apply(fParentIndexToParentValueToChildValueToGeProb[i][j][s+1],
							                    fParentIndexToParentValueToChildValueToParm[i][j][s]);
			}
		}
		
		fChildValueToLeakGeProb = DoubleArrays.allocate(fChildValueToLeakParm);
		fChildValueToLeakGeProb[numStates-1] = fChildValueToLeakParm[numStates-1];
		for (int s=numStates-2; s>=0; s--)
			fChildValueToLeakGeProb[s] = space.addOp().apply(fChildValueToLeakGeProb[s+1], fChildValueToLeakParm[s]);
	}

	/**
	 * Flat-array path: unpacks the flat parameters into nested tables using the scope's domain
	 * sizes, then hands both forms to the core init.
	 */
	private void init(Space space, String name, double[] allModelingParms) throws Exception
	{
		double[][][] potParm = new double[variables().size()-1][][];
		double[] leakPotParm = new double[lastVariable().domainSize()];
		niceParmsFromModelingParms(variables(), allModelingParms, potParm, leakPotParm);
		init(space, name, allModelingParms, potParm, leakPotParm);
	}

	/**
	 * Nested-table path: builds the flat form from the tables so that numModelingParms and
	 * nthModelingParm still have data.
	 */
	private void init(Space space, String name, double[][][] potParm, double[] leakPotParm) throws Exception
	{
		init(space, name,
			 modelingParmsFromNiceParms(variables(), potParm, leakPotParm),
			 potParm, leakPotParm);
	}
	
	//// public state

	public PotNoisymin(Space space, String name, double[] allModelingParms, Scope scope) throws Exception {
		// super(scope) runs first so that variables() is set before init reads any domain sizes.
		super(scope);
		init(space, name, allModelingParms);
	}

	public PotNoisymin(Space space, String name, double[] allModelingParms, List<Var> scope) throws Exception {
		super(scope);
		init(space, name, allModelingParms);
	}
	
	public PotNoisymin(Space space, String name, double[] allModelingParms, Var... scope) throws Exception {
		super(scope);
		init(space, name, allModelingParms);
	}

	public PotNoisymin(Space space, String name, double[][][] potParm, double[] leakPotParm, Scope scope) throws Exception {
		super(scope);
		init(space, name, potParm, leakPotParm);
	}
	
	public PotNoisymin(Space space, String name, double[][][] potParm, double[] leakPotParm, List<Var> scope) throws Exception {
		super(scope);
		init(space, name, potParm, leakPotParm);
	}
	
	public PotNoisymin(Space space, String name, double[][][] potParm, double[] leakPotParm, Var... scope) throws Exception {
		super(scope);
		init(space, name, potParm, leakPotParm);
	}
	
	/**
	 * Builds the tables from a flat array whose per-parent blocks follow smileParmOrder (see
	 * computeNiceParmsFromSmileParms); the Scope's variables supply the domain sizes.
	 */
	public PotNoisymin(Space space, String name, double smileParms[], int smileParmOrder[], Scope scope) throws Exception {
		super(scope);
		Pair<double[][][], double[]> npp = computeNiceParmsFromSmileParms(scope.variables(), smileParms, smileParmOrder);
		init(space, name, npp.elem0, npp.elem1);
	}
	
	/**
	 * Returns a clone of the flat parameters together with an identity order, one run 0..n-1 for
	 * each parent with n values, so passing the pair back to computeNiceParmsFromSmileParms
	 * reproduces the same tables.
	 */
	private static Pair<double[],int[]> computeSmileParmsFromModelingParms(List<Var> variables, double[] ps)
	{
		int numSmileParms = 0;
		for (int i=0; i<variables.size()-1; i++)
			numSmileParms += variables.get(i).domainSize();
		int[] smileParmOrder = new int[numSmileParms];
		int ix = 0;
		for (int i=0; i<variables.size()-1; i++) {
			for (int j=0; j<variables.get(i).domainSize(); j++) {
				smileParmOrder[ix++] = j;
			}
		}
		
		// MODELING PARAMETERS == SMILE PARAMETERS!!!
		
		return new Pair(DoubleArrays.clone(ps), smileParmOrder);
	}

	/**
	 * Reads a flat array laid out like the modeling parameters, except that parent i's j-th block
	 * of child values belongs to the parent value named by the matching order entry. The order
	 * array holds one entry per parent value, parents in scope order. Each parent's entries are
	 * expected to be a permutation of 0..n-1; a repeated entry lets a later block overwrite an
	 * earlier one and leaves some row all zeros.
	 */
	public static Pair<double[][][],double[]> computeNiceParmsFromSmileParms(List<Var> variables, double smileParms[], int smileParmOrder[])
	{
		int numPotParents = variables.size()-1;
		int numStates = variables.get(variables.size()-1).domainSize();

		int ix = 0;
		
		int[][] stateNum = new int[numPotParents][];
		for (int i=0; i<numPotParents; i++) {
			int numStatesThisParent = variables.get(i).domainSize();
			stateNum[i] = new int[numStatesThisParent];
			for (int j=0; j<numStatesThisParent; j++) {
				stateNum[i][j] = smileParmOrder[ix++];
			}
		}
		
		// ix restarts here because the order array and the parameter array are indexed separately.
		ix = 0;

		//// read in all the  smile parms in an un-reshuffled manner
		
		double[][][] rawSmileParms = new double[numPotParents][][];
		for (int i=0; i<numPotParents; i++) {
			int numStatesThisParent = variables.get(i).domainSize();
			rawSmileParms[i] = new double[numStatesThisParent][];
			for (int j=0; j<numStatesThisParent; j++) {
				rawSmileParms[i][j] = new double[numStates];
				for (int k=0; k<numStates; k++) {
					rawSmileParms[i][j][k] = smileParms[ix++];
				}
			}
		}
		
		// reorder the parms to compensate for smile reshuffling.
		
		double[][][] potParameters = new double[numPotParents][][];
		for (int i=0; i<numPotParents; i++) {
			int numParentStatesThisParent = variables.get(i).domainSize();
			potParameters[i] = new double[numParentStatesThisParent][];
			for (int j=0; j<numParentStatesThisParent; j++)
				potParameters[i][j] = new double[numStates];

			// Example: a 2-valued parent with order [1,0] and smileParms [a,b,c,d,...] gives row 1
			// = [a,b] and row 0 = [c,d].
			for (int j=0; j<numParentStatesThisParent; j++) {
				int js = stateNum[i][j];
				for (int k=0; k<numStates; k++) {
					potParameters[i][js][k] = rawSmileParms[i][j][k];
				}
			}
		}

		for (int i=0; i<numPotParents; i++) {
			int numParentStatesThisParent = variables.get(i).domainSize();
			for (int j=0; j<numParentStatesThisParent; j++)
				stateNum[i][j] = j;
		}

		// the remaining smile parms form the leak table
		double[] leakagePotParameters = new double[numStates];
		// ix now points just past the parent blocks, so the leak row is made of the numStates
		// entries after them.
		for (int i=0; i<leakagePotParameters.length; i++)
			leakagePotParameters[i] = smileParms[ix++];
		
		return new Pair<double[][][],double[]>(potParameters, leakagePotParameters);
	}
	
	/**
	 * Pairs the unnormalized flat parameters with an identity order.
	 */
	public Pair<double[],int[]> smileParameters() throws Exception
	{
		return computeSmileParmsFromModelingParms(variables(), fAllModelingParms);
	}

	/**
	 * Copies the normalized leak row into leak, which must have at least as many entries as the
	 * child has states, and returns a clone of the normalized parent tables.
	 */
	public double[][][] niceModelingParametersClone(double[] leak)
	{
		System.arraycopy(fChildValueToLeakParm, 0, leak, 0, fChildValueToLeakParm.length);
		return DoubleArrays.clone(fParentIndexToParentValueToChildValueToParm);
	}

	/**
	 * Returns decomposition of this min pot into potentials corresponding to the
	 * contributions from the leak and each of the parents, joined by a chain of
	 * min pots ending in the child.
	 * <dl>
	 * <dt>tables1</dt>
	 * <dd>The contribution pots followed by the chain of min pots.</dd>
	 * <dt>tables2</dt>
	 * <dd>Same computation, applied after reordering the parents.</dd>
	 * <dt>tables3</dt>
	 * <dd>After reordering the parents, each min pot is combined with its contribution and the contribution variable is summed out.</dd>
	 * </dl>
     */
	private ArrayList<Pot> tables(Space space, PotFact potFact, boolean isTables3) throws Exception
	{
		Var child = lastVariable();
		int nParents = this.variables().size() - 1;
		
		// After normalization, a row whose last child value has weight one puts all its mass on
		// the largest value, which never lowers the minimum, so such a leak or parent can be left
		// out. A parent counts as contributing as soon as one of its values has a non-one last
		// entry.
		boolean hasLeak = !space.encodeOp().isOne(fChildValueToLeakParm[fChildValueToLeakParm.length-1]);
		boolean[] parentHasContribution = new boolean [nParents];

		for (int i=0; i<nParents; i++) {
			Var parent = this.variables().get(i);
			for (int ps=0; ps<parent.domainSize(); ps++) {
				if (!space.encodeOp().isOne(fParentIndexToParentValueToChildValueToParm[i][ps][fParentIndexToParentValueToChildValueToParm[i][ps].length-1])) {
					parentHasContribution[i] = true;
					break;
				}
			}
		}

		// A parent or the leak contributes only if the CPT of the last state of
		// the child is not ONE. If nothing contributes, the child is fixed to
		// its last state.

		ArrayList<Pot> parentConts = new ArrayList<Pot>();
		VarDiscrete vd;
		if (hasLeak) {
			// Each contribution gets a fresh variable that shares the child's value names; the
			// leak pot ranges over that variable alone.
			vd = new VarDiscrete("leak_contribution_"+child.name(), child.domainNames());
			parentConts.add(potFact.gen(null, fChildValueToLeakParm, vd));
		}
		for (int i=0; i<nParents; i++) {
			if (parentHasContribution[i]) {
				Var parent = this.variables().get(i);
				vd = new VarDiscrete(parent.name()+"_contribution_"+child.name(), child.domainNames());
				// A parent's contribution pot ranges over the parent and its contribution variable
				// and is filled from the flattened parent table.
				parentConts.add(potFact.gen(null, DoubleArrays.flatten(fParentIndexToParentValueToChildValueToParm[i]), parent, vd));
			}
		}

		if (parentConts.size() == 0) {
			ArrayList<Pot> ret = new ArrayList<Pot>();
			ret.add(potFact.genIndicator(space.encodeOp(), null, child, child.domainSize()-1));
			return ret;
		}
		
		// Then check if there is only one contribution.
		
		if (parentConts.size() == 1) {
			ArrayList<Pot> ret = new ArrayList<Pot>();
			Pot onlyParentCont = parentConts.get(0);
			if (isTables3) {
				// In tables3 mode the single contribution pot is rewritten to use the child
				// directly; otherwise it is kept, and an equivalence pot ties its variable to the
				// child.
				ret.add(onlyParentCont.replaceVariables(Collections.singletonMap(onlyParentCont.lastVariable(), child)));
			} else {
				ret.add(onlyParentCont);
				ret.add(potFact.genEquivalent(space.encodeOp(), null, onlyParentCont.lastVariable(), child));
			}
			return ret;
		}

		// Ensuing code applies in cases tables1 and tables2 as well as tables3.
		// Outside tables3 the contribution pots precede the min pots.

		ArrayList<Pot> ands = new ArrayList<Pot>();
		if (!isTables3)
			ands.addAll(parentConts);
		
		// Successively apply the min operator between the contributions.
		
		Pot x = null;
		
		// Builds a chain: the first step copies the first contribution into a new variable, each
		// later step takes the min of the previous chain variable and the next contribution, and
		// the last step writes into the child itself. Example with a leak and two contributing
		// parents: leak into n0, min(n0, p1) into n1, then min(n1, p2) into the child, where n0
		// and n1 are intermediate _or__ variables.
		for (int i=0; i<parentConts.size(); i++) {
			Var left  = x==null ? null : x.lastVariable();
			Var right = parentConts.get(i).lastVariable();
			Var oldAnd  = right;
			Var newAnd  = i==parentConts.size()-1 ? child : new VarDiscrete(right.name()+"_or"+"__", child.domainNames());
			
			Pot min = i==0 ? potFact.genEquivalent(space.encodeOp(), null, right, newAnd)
						   : potFact.genMin(space.encodeOp(), null, left, right, newAnd);
		
			if (!isTables3)
				x = min;
			else {
				// In tables3 mode: join the min pot with its contribution and
				// sum out the contribution variable.

				x = min.combine(space.multOp(), Collections.singletonList(parentConts.get(i)))
                       .eliminate(space.addOp(), Collections.singleton(oldAnd));
				
				// Fixes the order of the summed-out pot as (previous chain variable, parent, new
				// chain variable). The previous variable is left out on the first step, and the
				// parent is left out for the leak pot, whose scope has one variable. The cast
				// requires the result of combine and eliminate to be a PotTable.
				ArrayList<Var> thisThing = new ArrayList<Var>();
				if (i!=0)
					thisThing.add(left);
				if (parentConts.get(i).variables().size()==2)
					thisThing.add(parentConts.get(i).variables().get(0));
				thisThing.add(newAnd);
				
				x = ((PotTable)x).reorderVariables(new Scope(thisThing));
			}
			ands.add(x);
		}
		
		// Outside tables3 the list holds every contribution pot followed by one chain pot per
		// contribution; in tables3 it holds only the chain pots.
		return ands;
	}
	
	/**
	 * Builds a new noisy-min pot with no name, with the parents sorted by Util.sortAccording
	 * against order and the child still last. The parent tables move with their parents through
	 * the original-index map, the leak row is passed on, and these already normalized tables are
	 * normalized again by the new pot's init.
	 */
	private PotNoisymin reorderParents(Space space, PotFact potFact, List<Var> order) throws Exception
	{
		int numPotParents = this.variables().size()-1;
		
		ArrayList<Var> thisParents = new ArrayList();
		HashMap<Var,Integer> thisParentToNum = new HashMap<Var,Integer>();
		for (int i=0; i<numPotParents; i++) {
			Var thisParent = this.variables().get(i);
			thisParents.add(thisParent);
			thisParentToNum.put(thisParent, i);
		}

		mark.core.util.Util.sortAccording(thisParents, order);

		double[][][] newPotParms = new double[this.fParentIndexToParentValueToChildValueToParm.length][][];
		for (int i=0; i<numPotParents; i++) {
			int oldI = thisParentToNum.get(thisParents.get(i));
			newPotParms[i] = this.fParentIndexToParentValueToChildValueToParm[oldI];
		}

		thisParents.add(this.lastVariable());
		return new PotNoisymin(space, null, newPotParms, this.fChildValueToLeakParm, thisParents);
	}
	
	/**
	 * Expansion with the parents in their current scope order.
	 */
	public ArrayList<Pot> tables1(Space space, PotFact potFact) throws Exception
	{
		return tables(space, potFact, false);
	}
	
	/**
	 * Same expansion after reordering the parents by order; the receiver itself is not changed.
	 */
	public ArrayList<Pot> tables2(Space space, PotFact potFact, List<Var> order) throws Exception
	{
		return reorderParents(space, potFact, order).tables(space, potFact, false);
	}

	/**
	 * Reordered expansion in which each chain step absorbs its contribution pot.
	 */
	public ArrayList<Pot> tables3(Space space, PotFact potFact, List<Var> order) throws Exception
	{
		return reorderParents(space, potFact, order).tables(space, potFact, true);
	}

	public double getCp(Map instantiation)
	{
		// Delegates to the array form after convertEvidenceToIntArray turns the map into an index
		// array.
		int[] valueNums = convertEvidenceToIntArray(instantiation);
		return getCp(valueNums);
	}
	
	/**
	 * Expects one value index per scope variable, child last. With c the child value, it computes
	 * P(child at least c) as the product of each parent's and the leak's tail sums at c, then
	 * subtracts P(child at least c+1) unless c is the last value. Checked exceptions are rethrown
	 * as Error.
	 */
	public double getCp(int[] instantiation)
	{
		try {
			double leftSide = fSpace.multOp().identity();
			
			int activeChildValueNum = instantiation[instantiation.length-1];

			// For c = 0 the tail sums are whole-row totals, so the product is left as the
			// multiplicative identity.
			if (activeChildValueNum!=0) {
				for (int i=0; i<instantiation.length-1; i++)
					leftSide = fSpace.multOp().apply(leftSide, 
							fParentIndexToParentValueToChildValueToGeProb[i][instantiation[i]][activeChildValueNum]);
				leftSide = fSpace.multOp().apply(leftSide, fChildValueToLeakGeProb[activeChildValueNum]);
			}
			
			// Example with ordinary arithmetic, one parent whose row is [0.3, 0.7] and a leak row
			// [0.1, 0.9]: for c = 1 the result is 0.7 times 0.9 = 0.63, and for c = 0 it is 1
			// minus 0.63 = 0.37.
			if (activeChildValueNum==this.lastVariable().domainSize()-1)
				return leftSide;
			
			double rightSide = fSpace.multOp().identity();
			
			for (int i=0; i<instantiation.length-1; i++)
				rightSide = fSpace.multOp().apply(rightSide, 
					fParentIndexToParentValueToChildValueToGeProb[i][instantiation[i]][activeChildValueNum+1]);
			rightSide = fSpace.multOp().apply(rightSide, 
					fChildValueToLeakGeProb[activeChildValueNum+1]);

			// The add operation's inverse removes the probability of the larger values, leaving
			// the probability of exactly c.
			return fSpace.addOp().inverse(leftSide, rightSide);
		} catch (Exception e) {
			throw new Error(e);
		}
	}
	
	/**
	 * Decodes a single combined index into per-variable indexes with intArrayInstantiation.
	 */
	public double getCp(int numInstantiation)
	{
		double v = getCp(intArrayInstantiation(numInstantiation));
		return v;
	}
	
	public String name()
	{
		return fName;
	}
	
	public Pot.Type type()
	{
		return Pot.Type.NOISYMIN;
	}

	/**
	 * Count of the unnormalized flat parameters, in the layout described for fAllModelingParms.
	 */
	public int numModelingParms()
	{
		return fAllModelingParms.length;
	}
	
	public double nthModelingParm(int i)
	{
		return fAllModelingParms[i];
	}
	
	/**
	 * Every row is already normalized, so this returns the pot unchanged and ignores both
	 * arguments.
	 */
	public Pot normalizeLast(Space space, String newVars) throws Exception
	{
		return this;
	}
	
	/**
	 * The table operations from here on all throw UnsupportedOperationException; this pot supports
	 * only the queries and expansions above.
	 */
	public Pot replaceVariables(Map replacements) { throw new UnsupportedOperationException(); }
	
	public Pot reorderVariables(Scope newOrder) { throw new UnsupportedOperationException(); }
	
    public Pot filter(Pot.Callback filterCB) throws Exception { throw new UnsupportedOperationException(); }

	public Pot assertEvidence(Space.EncodeOp op, Map<Var,Double> evidence) throws Exception { throw new UnsupportedOperationException(); }
	
	public Pot combine(Space.BinaryOp op, List<Pot> otherPots) throws Exception { throw new UnsupportedOperationException(); }

	public Pot eliminate(Space.BinaryOp op, Set<Var> vars) throws Exception { throw new UnsupportedOperationException(); }

	public Pot shrink(Map<Var,Double> evidence, MapPreToOrig<Pot> cache) { throw new UnsupportedOperationException(); }

	public Pair<Pot,int[]> combineAndEliminate(Space.BinaryOp boupdate, Space.BinaryOp boreduce, List<Pot> otherPots, Set<Var> vars, boolean ret) throws Exception { throw new UnsupportedOperationException(); }
}
