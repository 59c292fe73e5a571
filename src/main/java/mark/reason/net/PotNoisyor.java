/*
 * Represents a noisy-OR potential whose parents come first and whose child is the last variable.
 * It can be evaluated directly or rewritten as a chain of table potentials. getCp multiplies the
 * leak inhibitor by the inhibitor of each parent at value 1. tables builds one contribution
 * potential for the leak and for each active parent, then joins them with OR gates that end at the
 * child. tables2 and tables3 first call reorderParents to permute the parents together with their
 * parameter pairs, and tables3 also folds each contribution into its gate. Most structural
 * operations are unsupported, so callers convert to tables before combining or eliminating.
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
import mark.inf.gate.GateType;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.core.VarDiscrete;

/** Noisy OR potential
 * 
 * The parameters are a pair of <inhibitor, enabler> for each parent.
 * The last slot in the parameters is for a <leak inhibitor, leak enabler>.
 * The parameters are cloned at construction.
 * 
 * When converting to tables, parents whose inhibitor is the multiplicative identity get no contribution
 * potential, and neither does a leak whose inhibitor is the identity.
 * If there are no contributions at all, the result is a constant potential on the child.
 */
public class PotNoisyor extends Pot
	{
	/**
	 * Used only by getCp for multiplication, addition and encoding; tables takes its space as an
	 * argument instead.
	 */
	Space fSpace;
	private String fName;
	/**
	 * Holds two entries per variable, N parent pairs plus the leak pair, so three parents give
	 * eight entries.
	 */
	private double[] fParameters;
	
	private void init (Space space, String name, double[] parameters)
		{
		fSpace = space;
		fName = name;
		fParameters = DoubleArrays.clone(parameters);
		}
	
	public PotNoisyor (Space space, String name, double[] parameters, Scope scope)
		{
		super(scope);
		init (space, name, parameters);
		}

	public PotNoisyor (Space space, String name, double[] parameters, List<Var> list)
		{
		super(list);
		init (space, name, parameters);
		}
	
	public PotNoisyor (Space space, String name, double[] parameters, Var ... variables)
		{
		super(variables);
		init(space, name, parameters);
		}

	/**
	 * Parent positions follow the order of variables(), so position p reads slots 2p and 2p+1.
	 */
	public double nthParentInhibitor (int position) { return fParameters[position * 2]; }
	public double nthParentEnabler (int position) { return fParameters[position * 2 + 1]; }
	
	/**
	 * The leak pair always occupies the final two slots, whatever the number of parents.
	 */
	public double leakInhibitor () { return fParameters[fParameters.length - 2]; }
	public double leakEnabler () { return fParameters[fParameters.length - 1]; }
	
	/**
	 * When reduceAt is false, each contribution potential is kept and followed by its own gate.
	 * When it is true, each contribution is merged into its gate and its variable is summed out.
	 */
	private ArrayList<Pot> tables (Space space, PotFact gen, boolean reduceAt) throws Exception
		{
		final Var hasVar = lastVariable();
		final int N = variables().size() - 1;
		
		// Multiplying by an identity inhibitor leaves getCp's product unchanged, so such a parent
		// or leak has no effect and gets no potential.
		final boolean hasLeak = !space.multOp().isIdentity(leakInhibitor());
		final boolean[] hasContributor = new boolean[N];
		for (int parent = 0; parent < N; parent++)
			hasContributor[parent] = !space.multOp().isIdentity(nthParentInhibitor(parent));

		// Figure out the contributions
		final ArrayList<Pot> potentials = new ArrayList<Pot>();
		if (hasLeak)
			{
			// The leak contribution is a fresh variable with the child's domain, and its potential
			// holds just the leak pair. It is added first, so it starts the OR chain.
			final Var leakContrib = new VarDiscrete ("leak_contribution_" + hasVar.name(), hasVar.domainNames());
			final double[] leakParameters = new double[] { leakInhibitor(), leakEnabler() };
			potentials.add (gen.gen(null, leakParameters, leakContrib));
			}
		for (int parent = 0; parent < N; parent++)
			{
			if (!hasContributor[parent]) continue;
			final Var hasParent = variables().get(parent);
			final Var hasContrib = new VarDiscrete (hasParent.name() + "_contribution_" + hasVar.name(), hasVar.domainNames());
			// Tables vary the last variable fastest. Parent value 0 therefore gives the
			// contribution one at value 0 and zero at value 1, so it never contributes, while
			// parent value 1 takes the inhibitor/enabler pair.
			final double[] ipParameters = new double[] {
					space.encodeOp().one(), space.encodeOp().zero(), 
					nthParentInhibitor(parent), nthParentEnabler(parent) };
			potentials.add(gen.gen(null, ipParameters, hasParent, hasContrib));
			}
		
		// With no active contributors the child depends on nothing, so a one-variable potential
		// giving one to value 0 and zero to value 1 replaces the whole family.
		if (potentials.size() == 0)
			{
			final ArrayList<Pot> result = new ArrayList<Pot>();
			final double[] equivParameters = new double[] { space.encodeOp().one(), space.encodeOp().zero() } ;
			final Pot equiv = gen.gen(null, equivParameters, hasVar);
			result.add(equiv);
			return result;
			}
		
		// A single contribution needs no gate. Reduced mode renames its contribution variable to
		// the child; otherwise an equivalence potential copies the contribution onto the child.
		if (potentials.size() == 1)
			{
			final ArrayList<Pot> result = new ArrayList<Pot>();
			final Pot only = potentials.get(0);
			if (reduceAt)
				result.add(only.replaceVariables(Collections.singletonMap(only.lastVariable(), hasVar)));
			else
				{
				result.add(only);
				result.add(gen.genEquivalent(space.encodeOp(), null, only.lastVariable(), hasVar));
				}
			return result;
			}
		
		final ArrayList<Pot> result = new ArrayList<Pot>();
		// In unreduced mode the contribution potentials come first in the result, followed by the
		// gates.
		if (!reduceAt)
			result.addAll (potentials);
					
		// Accumulate their "or" with this one
		Pot before = null;
		// Each step ORs the previous step's output with the next contribution into a fresh
		// variable named after the contribution with _or__ appended, and the last step writes the
		// child itself. For example, leak plus parents a and b give: equivalence from leak
		// contribution to its or-variable, then OR of that with a's contribution, then OR into the
		// child with b's contribution.
		for (int i = 0; i < potentials.size(); i++)
			{
			final Var hadOr = before == null ? null : before.lastVariable();
			final Pot contrib = potentials.get(i);
			final Var hadContrib = contrib.lastVariable();
			final Var hasOr = i == potentials.size() - 1 ? hasVar : new VarDiscrete (hadContrib.name() + "_or__", hasVar.domainNames());
			// The first gate has nothing earlier to OR with, so it is an equivalence from the
			// contribution onto its or-variable.
			final Pot orGate = i == 0 ? 
					gen.genEquivalent(space.encodeOp(), null, hadContrib, hasOr) :
					gen.genGate (space.encodeOp(), null, GateType.OR, hasOr, hadOr, hadContrib);
			if (reduceAt)
				{
				// Fold the contribution into the or gate, eliminate the contribution variable,
				// and order the result as previous or, parent, new or
				final Pot orAndContrib = orGate.combine(space.multOp(), Collections.singletonList(contrib));
				// Summing out the contribution leaves a table over the previous or-variable, the
				// parent and the new or-variable. A leak contribution has only one variable, which
				// is why the parent is added to the order only when the contribution has two.
				final Pot marginalOr = orAndContrib.eliminate(space.addOp(), Collections.singleton(hadContrib));
				final ArrayList<Var> reorderFor2 = new ArrayList<Var>();
				if (i != 0)
					reorderFor2.add (hadOr);
				if (contrib.variables().size() == 2)
					reorderFor2.add (contrib.variables().get(0));
				reorderFor2.add (hasOr);
				final PotTable marginalOrT = (PotTable) marginalOr;
				final Pot marginalRecordOrT = marginalOrT.reorderVariables(new Scope(reorderFor2));
				result.add(marginalRecordOrT);
				// The reorder puts the new or-variable last, so the next step's hadOr, taken from
				// before.lastVariable(), is this step's output.
				before = marginalRecordOrT;
				}
			else
				{
				result.add(orGate);
				before = orGate;
				}
			}

		return result;
		}
	
	/**
	 * Builds an equivalent noisy-OR whose parents are sorted according to order, moving each
	 * parent's inhibitor/enabler pair with it. The leak pair stays in the last slots, the child
	 * stays last among the variables, and the name becomes null.
	 */
	private PotNoisyor reorderParents (Space space, PotFact gen, List<Var> order) throws Exception
		{
		final int N = variables().size() - 1;
		
		final ArrayList<Var> parents = new ArrayList<Var>();
		// Remembers each parent's original index so its parameter pair can be found after sorting.
		final HashMap<Var, Integer> originalPositions = new HashMap<Var, Integer>();
		for (int i = 0; i < N; i++)
			{
			final Var hasVar = variables().get(i);
			parents.add(hasVar);
			originalPositions.put(hasVar, i);
			}

		mark.core.util.Util.sortAccording(parents, order);
		
		final double[] reorderedParms = new double[fParameters.length];
		for (int i = 0; i < N; i++)
			{
			final int wasPosition = originalPositions.get(parents.get(i)); 
			reorderedParms[i * 2] = nthParentInhibitor(wasPosition);
			reorderedParms[i * 2 + 1] = nthParentEnabler(wasPosition);
			}
		reorderedParms[reorderedParms.length - 2] = leakInhibitor();
		reorderedParms[reorderedParms.length - 1] = leakEnabler();
		
		parents.add(lastVariable());
		
		return new PotNoisyor(space, null, reorderedParms, parents);
		}
	
	/**
	 * tables1 keeps the given parent order in unreduced form, tables2 sorts the parents first, and
	 * tables3 sorts them and reduces.
	 */
	public ArrayList<Pot> tables1 (Space space, PotFact gen) throws Exception
		{ return tables(space, gen, false); }
	public ArrayList<Pot> tables2 (Space space, PotFact gen, List<Var> order) throws Exception
		{
		final PotNoisyor reorderedParents = reorderParents(space, gen, order);
		return reorderedParents.tables(space, gen, false);
		}
	public ArrayList<Pot> tables3 (Space space, PotFact gen, List<Var> order) throws Exception
		{
		final PotNoisyor reorderedParents = reorderParents(space, gen, order);
		return reorderedParents.tables(space, gen, true);
		}

	@Override public double getCp (Map<Var, Double> instantiation)
		{
		// Converts the map to one value per variable in scope order before evaluating.
		final int[] intInstantiation = convertEvidenceToIntArray(instantiation);
		return getCp(intInstantiation);
		}

	@Override public double getCp (final int[] intInstantiation)
		{
		// Space operations declare checked exceptions, which are rethrown as Error because getCp
		// cannot throw them.
		try
			{
			// Only parents at value 1 multiply in their inhibitor; other values add nothing. Child
			// value 0 returns the product, and any other child value returns the additive inverse
			// taken from one. With ordinary arithmetic, leak inhibitor 1 and two parents at 1 with
			// inhibitors 0.2 and 0.5 give 0.1 for child 0 and 0.9 for child 1.
			double anyInhibitor = leakInhibitor();
			for (int i = 0; i < intInstantiation.length - 1; i++)
				if (intInstantiation[i] == 1)
					anyInhibitor = fSpace.multOp().apply(anyInhibitor, nthParentInhibitor(i)); 
			return intInstantiation[intInstantiation.length - 1] == 0 ? 
					anyInhibitor : 
					fSpace.addOp().inverse(fSpace.encodeOp().one(), anyInhibitor);
			}
		catch (Exception e)
			{ throw new Error(e); }
		}
	
	/**
	 * Decodes the table position into one value per variable, then evaluates as above.
	 */
	@Override public double getCp (int instance)
		{ return getCp(intArrayInstantiation(instance)); }

	@Override public String name ()
		{ return fName; }

	@Override public Type type ()
		{ return Type.NOISYOR; }

	/**
	 * Counts every slot, including the leak pair.
	 */
	@Override public int numModelingParms ()
		{ return fParameters.length; }

	@Override public double nthModelingParm (int position)
		{ return fParameters[position]; }

	@Override public Pot normalizeLast (Space operations, String name) throws Exception
		{ return this; }

	/**
	 * These structural operations are unsupported; call tables1, tables2 or tables3 first and work
	 * on the resulting tables.
	 */
	@Override public Pot replaceVariables (Map<Var, Var> replacements)
		{ throw new UnsupportedOperationException(); }

	@Override public Pot reorderVariables (Scope that)
		{ throw new UnsupportedOperationException(); }

	@Override public Pot filter (mark.reason.net.Pot.Callback callback) throws Exception
		{ throw new UnsupportedOperationException(); }

	@Override public Pot assertEvidence (Space.EncodeOp encoding, Map<Var, Double> instantiation) throws Exception
		{ throw new UnsupportedOperationException(); }

	@Override public Pot combine (Space.BinaryOp op, List<Pot> those) throws Exception
		{ throw new UnsupportedOperationException(); }

	@Override public Pot eliminate (Space.BinaryOp op, Set<Var> sumOut) throws Exception
		{ throw new UnsupportedOperationException(); }

	@Override public Pot shrink (Map<Var, Double> evidence, MapPreToOrig<Pot> mapping)
		{ throw new UnsupportedOperationException(); }

	@Override public Pair<Pot, int[]> combineAndEliminate (Space.BinaryOp op, Space.BinaryOp elim, List<Pot> those, Set<Var> sumOut,
			boolean record) throws Exception
		{ throw new UnsupportedOperationException(); }
	
	}
