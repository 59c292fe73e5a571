package mark.reason.net;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.math.DoubleArrays;
import mark.core.math.Space;
import mark.core.util.Pair;
import mark.inf.core.IteratorDual;
import mark.inf.core.IteratorMulti;
import mark.inf.core.IteratorSingle;
import mark.inf.core.MapPreToOrig;
import mark.reason.core.Scope;
import mark.reason.core.Var;

/** A table potential contains one position for each instantiation of variables
 * 
 */
public class PotTable extends Pot
	{
	private String fName;
	private double[] fParameters;
	
	/** Make a potential (table) from the parameters given
	 * 
	 * @param name of potential for maybe later reference
	 * @param parameters of the potential table
	 * @param mayKeep if true then the potential may keep a reference to the array of parameters
	 * @param scope of the variables that the potential will describe 
	 * 
	 *  You must fill every position in the parameters array (parameters.length == product of variable dimensions; or trickle
	 *  down to 1 if no variables).
	 */
	protected PotTable (String name, double[] parameters, boolean mayKeep, Scope scope)
		{
		// With mayKeep the array is shared, so the caller must not change it afterwards. Internal
		// builders pass freshly made arrays.
		super(scope);
		fName = name;
		fParameters = mayKeep ? parameters : DoubleArrays.clone(parameters);
		}

	/** Return type of this potential -- always TABLE for table potential */
	@Override public Type type ()
		{ return Type.TABLE; }
	
	/** Return the name of this table */
	@Override public String name ()
		{ return fName; }
	
	/** Return the nth parameter on the list as potential value at position given by instantiation */
	@Override public double getCp (final Map<Var, Double> instantiation)
		{ return getCp(position(instantiation)); }

	@Override public double getCp (int[] intInstantiation)
		{ return getCp(position(intInstantiation)); }

	/** Return the nth parameter on the list as potential value */
	@Override public double getCp (int position)
		{ return fParameters[position]; }

	/** Return the number of MODELING parameters this potential has */
	@Override public int numModelingParms ()
		{ return numPositions(); }
	
	/** Return a function to modeling parameters of this potential */
	@Override public double nthModelingParm (int position)
		{ return getCp(position); }

	/** Return a new potential with last variable normalized */
	@Override public Pot normalizeLast (final Space op, String name) throws Exception
		{
		// The last variable varies fastest, so each run of lastDomainSize positions is one
		// distribution. For a binary A and a three-valued last B, positions 0-2 and 3-5 are
		// normalized separately.
		final int lastDomainSize = lastVariable().domainSize();
		final double[] parameters = new double[fParameters.length];

		for (int t = 0; t < parameters.length; t += lastDomainSize)
			{
			// Each block of consecutive positions holds the values of the last variable
			double sum = op.addOp().identity();
			for (int i = 0; i < lastDomainSize; i++)
				sum = op.addOp().apply(sum, fParameters[t + i]);
			// An all-zero block cannot be normalized and aborts the whole operation.
			if (op.addOp().isIdentity(sum)) throw new Exception ("Cannot normalize vector that sums to zero.");
			for (int i = 0; i < lastDomainSize; i++)
				parameters[t + i] = op.multOp().inverse(fParameters[t + i], sum);
			}
		return new PotTable(name, parameters, true, this);
		}

	/** Return a potential with completely replaced variables
	 */
	@Override public Pot replaceVariables (final Map<Var, Var> replacements)
		{
		final Scope newScope = replaceScope(replacements);
		
		// If no variable actually changes, the same object is returned.
		if (variables().equals(newScope.variables()))
			return this;
		
		// The new potential shares this one's parameter array.
		return new PotTable(null, fParameters, true, newScope);
		}

	/**
	 * That must hold the same variables as this, possibly in another order. Each position in
	 * that's order is looked up in this.
	 */
	@Override public Pot reorderVariables (final Scope that)
		{
		final double[] parameters = new double[numPositions()];
		final IteratorDual di = that.di(this, null);
		for (int ithInThat = 0; ithInThat < di.numInstantiations(); ithInThat++)
			{
			final int ithInThis = di.next();
			parameters [ithInThat] = fParameters[ithInThis];
			}
		return new PotTable(null, parameters, true, that);
		}
	
	@Override public Pot filter (final Callback callback) throws Exception
		{
		final double[] parameters = new double[numPositions()];
		for (int i = 0; i < parameters.length; i++)
			parameters[i] = callback.f(fParameters[i]);
		return new PotTable(name(), parameters, true, this);
		}
	
	/** Return a new potential with scope same as this one but positions incompatible with the evidence
	 * set to the zero of the encoding
	 */
	@Override public Pot assertEvidence (final Space.EncodeOp encodeOp, final Map<Var, Double> evidence) throws Exception
		{
		final double[] parameters = new double[numPositions()];
		// New arrays already hold 0, so the fill is needed only when the encoding's zero is some
		// other number.
		if (!encodeOp.isZero(0)) Arrays.fill(parameters, encodeOp.zero());
		// Only positions compatible with the evidence copy their original value.
		final IteratorSingle si = new IteratorSingle(fCardinalities, convertEvidenceToIntArray(evidence));
		for (int ith = 0, numii = si.numCompatibleInstantiations(); ith < numii; ith++)
			{
			final int i = si.next();
			parameters[i] = fParameters[i];
			}
		return new PotTable(null, parameters, true, this);
		}
	
	@Override public Pot combine (final Space.BinaryOp op, final List<Pot> those) throws Exception
		{
		// With nothing to combine, this same object is returned, not a copy.
		if (those == null || those.isEmpty()) return this;
		final Scope newScope = combineScope(those);
		final double[] parameters = new double[newScope.numPositions()];
		
		final Scope[] allThose = new Scope[1 + those.size()];
		allThose[0] = this;
		{
		int at = 1;
		for (final Scope one : those)
			allThose[at++] = one;
		}
		
		final double[][] allTheseParms = new double[allThose.length][];
		for (int i = 0; i < allTheseParms.length; i++)
			allTheseParms[i] = ((PotTable) allThose[i]).fParameters;
		final IteratorMulti newi = newScope.mi(allThose, null);
		final int numii = newi.numInstantiations();
		for (int ith = 0; ith < numii; ith++)
			{
			// After next(), lp[oi] is the position in operand oi that matches the current
			// instantiation of the combined scope.
			newi.next();
			double product = op.identity();
			for (int oi = 0; oi < allTheseParms.length; oi++)
				product = op.apply(product, allTheseParms[oi][newi.lp[oi]]);
			parameters[ith] = product;
			}

		return new PotTable(null, parameters, true, newScope);
		}

	@Override public Pot eliminate (final Space.BinaryOp op, final Set<Var> sumOut) throws Exception
		{
		// Empty or null sumOut returns this unchanged.
		if (sumOut == null || sumOut.isEmpty()) return this;
		
		final Scope newScope = forgetScope(sumOut);
		// Also unchanged when none of the sumOut variables are in the scope.
		if (newScope.variables().size() == variables().size()) return this;
		
		final double[] parameters = new double[newScope.numPositions()];
		// Every reduced position starts at op's identity before the original positions are folded
		// into it.
		if (!op.isIdentity(0)) Arrays.fill(parameters, op.identity());
		
		final IteratorDual di = di(newScope, null);
		final int numii = di.numInstantiations();
		for (int ithInThis = 0; ithInThis < numii; ithInThis++)
			{
			final int ithInThat = di.next();
			parameters[ithInThat] = op.apply(parameters[ithInThat], fParameters[ithInThis]);
			}
		
		return new PotTable(null, parameters, true, newScope);
		}
	
	/** Return a potential with evidence applied (shrunk) */
	@Override public Pot shrink (final Map<Var, Double> evidence, final MapPreToOrig<Pot> mapping)
		{
		// Evidence variables are dropped, and only positions matching the evidence values are
		// kept.
		Pot shrunk = this;
		if (evidence != null && !evidence.isEmpty())
			{
			final Scope newScope = forgetScope(evidence.keySet());
			if (newScope.variables().size() != variables().size())
				{
				final double[] parameters = new double[newScope.numPositions()];
				final IteratorDual di = newScope.di(this, evidence);
				final int numii = di.numInstantiations();
				for (int ithInNew = 0; ithInNew < numii; ithInNew++)
					{
					final int ithInOld = di.next();
					parameters[ithInNew] = fParameters[ithInOld];
					}
				shrunk = new PotTable(null, parameters, true, newScope);
				}
			}
		
		if (mapping != null)
			{
			if (shrunk == this)
				mapping.add(this, this);
			else
				{
				// maps[i] is the original position of shrunk position i.
				final int[] maps = new int[shrunk.numPositions()];
				final IteratorDual di = shrunk.di(this, evidence);
				final int numii = di.numInstantiations();
				for (int i = 0; i < numii; i++)
					maps[i] = di.next();
				mapping.add(shrunk, this, maps);	
				}
			}
		
		return shrunk;
		}

	/** Combine together all the potentials given (with op) and eliminate the elimVars (with elimOp)
	 * 
	 * The scope of the result is computed by combineAndForgetScope(those, elimVars).
	 * When recordForgotten is set, the value of the single elim variable chosen for each position is returned too.
	 */
	@Override public Pair<Pot, int[]> combineAndEliminate (
			final Space.BinaryOp op, final Space.BinaryOp elimOp, final List<Pot> those, final Set<Var> elimVars, final boolean recordForgotten
			) throws Exception
		{
		final Scope newScope = combineAndForgetScope(those, elimVars);
		final Scope combinedScope = combineScope(those);
		
		final int[] forgottenPositions;
		final int combinedIndexForElimVariable;
		if (recordForgotten)
			{
			if (!combinedScope.variables().containsAll(elimVars))
				throw new Exception("When remembering, all elimVars must be present");
			if (elimVars.size() != 1)
				throw new Exception("When remembering, number of elimVars must be 1");

			forgottenPositions = new int[newScope.numPositions()];
			final Var elimVar = elimVars.iterator().next();
			combinedIndexForElimVariable = combinedScope.variables().indexOf(elimVar);
			if (!combinedScope.variables().contains(elimVars.iterator().next()))
				throw new Exception("Potentials do not contain the elim variable");
			}
		else
			{
			combinedIndexForElimVariable = -1;
			forgottenPositions = null;
			}
		
		// Slot 0 is the result scope, used as an accumulator. Slot 1 is this, and the rest are
		// those.
		final Scope[] allThose = new Scope[2 + those.size()];
		allThose[0] = newScope;
		allThose[1] = this;
		int at = 2;
		for (final Scope one : those)
			allThose[at++] = one;
		
		final double[][] allTheseParms = new double[allThose.length][];
		allTheseParms[0] = new double[newScope.numPositions()];
		// The accumulator starts at elimOp's identity so that the first product always enters.
		if (!elimOp.isIdentity(0)) Arrays.fill(allTheseParms[0], elimOp.identity());
		for (int i = 1; i < allTheseParms.length; i++)
			allTheseParms[i] = ((PotTable) allThose[i]).fParameters;

		final IteratorMulti combinedIterator = combinedScope.mi(allThose, null);
		final int numii = combinedIterator.numInstantiations();
		for (int ith = 0; ith < numii; ith++)
			{
			combinedIterator.next();
			double product = op.identity();
			// Starts at 1 to leave out the accumulator.
			for (int oi = 1; oi < allTheseParms.length; oi++)
				product = op.apply(product, allTheseParms[oi][combinedIterator.lp[oi]]);
			final int ii = combinedIterator.lp[0];
			final double previous = allTheseParms[0][ii];
			final double combined = elimOp.apply(previous, product);
			allTheseParms[0][ii] = combined;
			// Remember the elim variable's value whenever the entry changed
			if (recordForgotten)
				if (previous != combined)
					forgottenPositions[ii] = combinedIterator.k[combinedIndexForElimVariable];
			}

		return new Pair<>(new PotTable(null, allTheseParms[0], true, newScope), forgottenPositions);
		}
	
	/**
	 * Relies on combinedScope listing elimVars last, so each run of numToSumOut consecutive
	 * instantiations belongs to one result position. With A having 2 values and eliminating B with
	 * 3, instantiations 0-2 go to position 0 and 3-5 to position 1.
	 */
	public Pot combineAndEliminate1 (
			final Space.BinaryOp op, final Space.BinaryOp elimOp, final List<Pot> those, final Set<Var> elimVars
			) throws Exception
		{
		// No partners means a plain eliminate; nothing to eliminate means a plain combine.
		if (those.isEmpty()) return eliminate(elimOp, elimVars);
		if (elimVars.isEmpty()) return combine (op, those);
		
		final Scope newScopeInit = combineAndForgetScope(those, elimVars);
		final Scope combinedScope = combineScope(those, elimVars);
		
		final double[] newParmsInit = new double[newScopeInit.numPositions()];
		if (!elimOp.isIdentity(0)) Arrays.fill(newParmsInit, elimOp.identity());
		
		final Scope[] allThose = new Scope[1 + those.size()];
		allThose[0] = this;
		int at = 1;
		for (final Scope one : those)
			allThose[at++] = one;
		
		final double[][] allTheseParms = new double[allThose.length][];
		for (int i = 0; i < allTheseParms.length; i++)
			allTheseParms[i] = ((PotTable) allThose[i]).fParameters;
		
		int numToSumOut = 1;
		for (final Var var : elimVars) numToSumOut *= var.domainSize();
		int atInProject = 0;
		
		final IteratorMulti newi = combinedScope.mi(allThose, null);
		final int numii = newi.numInstantiations();
		double combinedWithinElimOp = elimOp.identity();
		for (int ith = 0; ith < numii; ith++)
			{
			newi.next();
			double product = op.identity();
			for (int oi = 0; oi < allTheseParms.length; oi++)
				product = op.apply(product, allTheseParms[oi][newi.lp[oi]]);
			
			combinedWithinElimOp = elimOp.apply(combinedWithinElimOp, product);
			
			// Every numToSumOut consecutive instantiations make up one position of the result
			if ((ith + 1) % numToSumOut == 0)
				{
				newParmsInit[atInProject] = combinedWithinElimOp;
				atInProject++;
				combinedWithinElimOp = elimOp.identity();
				}
			}
		
		return new PotTable(null, newParmsInit, true, newScopeInit);
		}

	/**
	 * Each entry becomes exactly encoded zero or encoded one, keeping only which positions are
	 * possible.
	 */
	public PotTable makeBoolean (Space.EncodeOp ops)
		throws Exception
		{
		final double[] parameters = parametersClone();
		for (int i = 0; i < parameters.length; i++)
			parameters[i] = ops.isZero(parameters[i]) ? ops.zero() : ops.one();
		return new PotTable(null, parameters, true, this);	
		}
	
	/** Learn which values of each variable referred to from this potential remain possible
	 * 
	 * Positions compatible with a value whose evidence is zero are zeroed, then the marginal
	 * of each variable is reduced to zero/one.
	 * 
	 * @throws Exception
	 */
	public HashMap<Var, PotTable> learnEvidence (Space space,
			final Map<Var, PotTable> evidence) throws Exception
		{
		final double[] parameters = parametersClone();
		for (final Var learnFor : variables())
			{
			final PotTable known = evidence.get(learnFor);
			for (int forSlice = 0; forSlice < learnFor.domainSize(); forSlice++)
				if (space.encodeOp().isZero(known.getCp(forSlice)))
					{
					final Map<Var, Double> map = Collections.singletonMap(learnFor, (double) forSlice);
					final IteratorSingle si = si(map);
					final int numCompatible = si.numCompatibleInstantiations();
					for (int ith = 0; ith < numCompatible; ith++)
						{
						final int i = si.next();
						parameters[i] = space.encodeOp().zero();
						}
					}
			}
		final PotTable updatedThis = new PotTable(null, parameters, true, this);
		final HashMap<Var, PotTable> result = new HashMap<Var, PotTable>();
		for (final Var evidencedFor : variables())
			{
			// Each variable's marginal over the updated table shows which of its values remain
			// possible.
			final PotTable marginals = (PotTable) updatedThis.project(space.addOp(), Collections.singleton(evidencedFor));
			final PotTable justZeroOne = marginals.makeBoolean(space.encodeOp());
			result.put(evidencedFor, justZeroOne);
			}
		return result;
		}
	}
