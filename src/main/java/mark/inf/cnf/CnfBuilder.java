package mark.inf.cnf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import mark.core.math.Space;
import mark.core.util.Util;
import mark.inf.core.LitMap;

/**
 *
 *	A data structure and routines for representing and modifying
 *	a set of related clauses which represent a large propositional formula.
 *	@param V The domain element in the predicate logic.
 *	@param T The source information of a constraint.
 */
public class CnfBuilder<V,T> {

	LitMap<V,T> fLitMap;
	
	/**
	 *	The list of clauses (i.e. disjunctions) which represent a conjunctive model, including non-unit clauses.
	 */
	private ArrayList<int[]> fRclauses;
	
	/**
	 *	A list of clauses which represent an exclusive or model, which must be non-unit clauses.
	 */
	private ArrayList<int[]> fEclauses;
	
	/**
	 *	The source information related to the corresponding clauses in <code>fRclauses</code> and <code>fEclauses</code>.
	 */
	private ArrayList<T> fRclauseToSrc, fEclauseToSrc;
	
	/**
	 * Read-only views over the live lists, so callers see later additions but cannot change them.
	 */
	private List<T> fUnmodifiableRclauseToSrc, fUnmodifiableEclauseToSrc;
	
	/**
	 *	Returns a read-only list of the source information of each clause in <code>fRclauses</code>.
	 *	@return The look-up list.
	 */
	public List<T> rclauseToSrc() {return fUnmodifiableRclauseToSrc;}
	
	public List<T> eclauseToSrc() {return fUnmodifiableEclauseToSrc;}
	
	/**
	 *	Returns the literal map used by this builder.
	 *	@return A pointer to the literal map that is being filled in.
	 */
	public LitMap<V,T> litMap() {return fLitMap;}
	
	/**
	 * Thrown when a clause ends up with no literals left, so the formula cannot be satisfied.
	 */
	public static class InconsistentException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Propagates unit literals until none are left, then rebuilds the clause lists. Satisfied
	 * clauses are dropped and false literals are removed. An exclusive clause made true by one
	 * literal forces the negation of each of its other literals. When trueLits is not null, every
	 * literal found true is added to it. Throws InconsistentException if any clause becomes empty.
	 */
	public void runUnitResolution(Set<Integer> trueLits) throws Exception {
		HashMap<Integer,ArrayList<Clause>> integerToClauses = new HashMap();
		HashMap<Integer,Clause> unitClauses = new HashMap();
		ArrayList<Integer> newlyAssertedLits = new ArrayList();
		
		// read through all the aux clauses first
		for (int i = 0; i<fRclauses.size();i++) {
			Clause clause = new Clause(fRclauseToSrc.get(i),false,i,fRclauses.get(i));
			for (int lit : clause.lits) {
				ArrayList<Clause> clausesWithThisVar = integerToClauses.get(lit);
				if (clausesWithThisVar==null) {
					clausesWithThisVar = new ArrayList();
					integerToClauses.put(lit, clausesWithThisVar);
				}
				clausesWithThisVar.add(clause);
			}
			// Units present before propagation are queued here. A literal is queued only once,
			// however many clauses assert it.
			clause.assertUnitIfUnit(unitClauses,newlyAssertedLits);
		}
		
		// read through all the exclusive clauses next
		for (int i = 0; i<fEclauses.size();i++) {
			Clause clause = new Clause(fEclauseToSrc.get(i),true,i,fEclauses.get(i));
			for (int lit : clause.lits) {
				ArrayList<Clause> clausesWithThisVar = integerToClauses.get(lit);
				if (clausesWithThisVar==null) {
					clausesWithThisVar = new ArrayList();
					integerToClauses.put(lit, clausesWithThisVar);
				}
				clausesWithThisVar.add(clause);
			}
			clause.assertUnitIfUnit(unitClauses,newlyAssertedLits);
		}
		
		// run unit resolution until saturation, building integerToClauses structure destructively as we go
		while (newlyAssertedLits.size()!=0) {
			// Order of processing does not change the final result, so the queue is popped from
			// the end.
			int lit = newlyAssertedLits.remove(newlyAssertedLits.size()-1);
			if (integerToClauses.containsKey(lit)) {
				// remove the entire clause, which trivially satisfies it	
				for (Clause clause : integerToClauses.get(lit)) {
					clause.deleteClause(lit,unitClauses,newlyAssertedLits);
				}
				// Every clause containing lit is now satisfied. Removing the key leaves the map
				// with only clauses that are still open.
				integerToClauses.remove(lit);
			}
			if (integerToClauses.containsKey(-lit)) {
				// remove just the occurrence of the negative literal
				ArrayList<Clause> oppositeSignClauses = integerToClauses.get(-lit);
				// A deleted clause is swapped with the last entry and i is not advanced, so the
				// swapped-in clause is checked next. Otherwise the false literal is dropped, which
				// may queue a new unit or throw.
				for (int i = 0; i<oppositeSignClauses.size();) {
					Clause oppositeSignClause = oppositeSignClauses.get(i);
					if (oppositeSignClause.deleted) {
						// remove deleted clauses from the integerToClauses data structure
						oppositeSignClauses.set(i, oppositeSignClauses.get(oppositeSignClauses.size()-1));
						oppositeSignClauses.remove(oppositeSignClauses.size()-1);
					}
					else {
						oppositeSignClause.deleteLit(-lit,unitClauses,newlyAssertedLits);
						i++;
					}
				}
				// -lit is false everywhere now, so its index entry is no longer needed.
				integerToClauses.remove(-lit);
			}
		}
		
		// traverse all the integers that are leftover and organize the remaining
		// clauses into the original non-unit aux clauses and exclusive clauses
		ArrayList<Clause> newNonunitAuxClauses = new ArrayList(fRclauses.size());
		ArrayList<Clause> newUnitAuxClauses = new ArrayList();
		ArrayList<Clause> newExclusiveClauses = new ArrayList(fEclauses.size());
		
		// Each list is pre-filled with nulls so survivors can be set back at their original index.
		// Entries left null are clauses that were removed.
		for(int i = 0; i<fRclauses.size(); i++) {
			newNonunitAuxClauses.add(null);
		}
		for(int i = 0; i<fEclauses.size(); i++) {
			newExclusiveClauses.add(null);
		}
		
		for (ArrayList<Clause> clauses : integerToClauses.values()) {
			for(Clause clause : clauses) {
				// A clause is listed under each of its remaining literals. Setting the same slot
				// again is harmless.
				if (clause.deleted) continue;
				if (clause.eclause()) {
					newExclusiveClauses.set(clause.originalPosition, clause);
				}
				else {
					newNonunitAuxClauses.set(clause.originalPosition, clause);
				}
			}
		}
		
		// add the new unit clauses to the data structures above to allow us to
		// iterate and update in place, but this time we keep them separate so they
		// can be moved towards the end of the arrays
		for (Clause clause : unitClauses.values()) {
			// Units that came from exclusive clauses have no slot in the rclause order. They are
			// collected apart and appended after the rclauses.
			if (clause.originalEclause) {
				newUnitAuxClauses.add(clause);
			}
			else {
				newNonunitAuxClauses.set(clause.originalPosition,clause);
			}
		}
		
		// need to sort the new unit clauses based on their original position
		Collections.sort(newUnitAuxClauses,new Comparator<Clause>() {
			@Override
			public int compare(Clause c1, Clause c2) {
				
				if (c1.originalPosition<c2.originalPosition) return -1;
				else if (c1.originalPosition>c2.originalPosition) return 1;
				else if (c1.lits[0]<c2.lits[0]) return -1;
				else return 1;
			}
		});
		
		// wipe the clause arrays in this class and add the new clauses back in
		fRclauses.clear();
		fEclauses.clear();
		fRclauseToSrc.clear();
		fEclauseToSrc.clear();
		for (Clause clause : newNonunitAuxClauses) {
			if (clause==null) continue;
			this.assertClause(clause.source, clause.toIntArray());
		}
		for (Clause clause : newUnitAuxClauses) {
			this.assertClause(clause.source,clause.toIntArray());
		}
		for (Clause c : newExclusiveClauses) {
			if (c==null) continue;
			// Passing true keeps these as exclusive clauses. Only clauses with more than one
			// literal reach this point.
			this.assertEclause(c.source,c.toIntArray(),true);
		}

		// add the new unit clauses to the set of assigned literals
		if (trueLits!=null) trueLits.addAll(unitClauses.keySet());
	}
	
	/**
	 * A mutable working copy of one clause. Only lits[0..numLits) are live. Removal moves the last
	 * live literal into the gap, so literal order is not kept.
	 */
	private class Clause {
		/**
		 *	The source information of the constraint that is represented by this clause.
		 */
		final T source;
		/**
		 *	True if this clause came from the exclusive clauses.
		 */
		final boolean originalEclause;
		/**
		 *	Position in fRclauses or fEclauses
		 */
		final int originalPosition;
		boolean deleted;
		int numLits;
		int[] lits;
		
		Clause(T source, boolean originalEclause, int originalPosition, int[] initialLits) throws Exception {
			// An empty clause can never be satisfied.
			if (initialLits.length==0) throw new InconsistentException();
			this.originalEclause = originalEclause;
			this.deleted = false;
			this.originalPosition = originalPosition;
			this.numLits = initialLits.length;
			this.lits = Util.ints(initialLits);
			this.source = source;
		}
		
		public boolean eclause() {
			// An exclusive clause reduced to one literal is treated as a plain unit.
			return this.originalEclause&&(this.numLits>1);
		}
		
		public void deleteLit(int lit, HashMap<Integer,Clause> newUnitClauses, ArrayList<Integer> pendingUnitLits) throws Exception {
			for (int i = 0; i<numLits; i++) {
				if (this.lits[i]==lit) {
					// Removes only the first occurrence of lit.
					this.lits[i] = this.lits[--this.numLits];
					if (this.numLits==0) {
						// no literals left, so the formula is inconsistent
						throw new InconsistentException();
					}
					this.assertUnitIfUnit(newUnitClauses,pendingUnitLits);
					return;
				}
			}
			// The index listed this clause under lit, so a missing literal means the index and the
			// clause disagree.
			throw new Exception("Literal not found!");
		}
		
		public void assertUnitIfUnit(HashMap<Integer,Clause> newUnitClauses, ArrayList<Integer> pendingUnitLits) {
			if (this.numLits!=1) return;
			// The first clause to assert a literal is recorded. Later ones are not queued again,
			// so each literal is propagated once.
			if (!newUnitClauses.containsKey(this.lits[0])) {
				newUnitClauses.put(this.lits[0], this);
				pendingUnitLits.add(this.lits[0]);
			}
		}
		
		public void deleteClause(int lit, HashMap<Integer,Clause> newUnitClauses, ArrayList<Integer> pendingUnitLits) throws Exception {
			if (this.deleted) return; // already deleted, no change
			
			this.deleted = true;
			// if it is an exclusive clause, the negations of its other literals become new unit clauses
			if (!this.originalEclause) return;
			for (int i = 0; i<this.numLits; i++) {
				int l = this.lits[i];
				if (l==lit) continue; // don't need to assert this as true because it is handled by the caller
				if (!newUnitClauses.containsKey(-l)) {
					newUnitClauses.put(-l, new Clause(this.source, true, this.originalPosition, new int[] { -l }));
					pendingUnitLits.add(-l);
				}
			}
		}
		
		public int[] toIntArray() {
			int[] rv = new int[this.numLits];
			System.arraycopy(this.lits, 0, rv, 0, numLits);
			return rv;
		}
	}
	
	/**
	 * The six clauses make arrow equal thenLit when selector holds and eArrow when it does not, an
	 * if-then-else on selector. Where eArrow and thenLit agree, arrow takes their common value.
	 */
	private void assertMeanHelper(T source, int arrow, int eArrow, int thenLit, int selector) {
		assertClause(source, new int[] { eArrow, thenLit,  -arrow });
		assertClause(source, new int[] { eArrow, -thenLit, -selector,  arrow });
		assertClause(source, new int[] { eArrow, -thenLit,  selector, -arrow });
		assertClause(source, new int[] { -eArrow, thenLit,  selector,  arrow });
		assertClause(source, new int[] { -eArrow, thenLit,  -selector, -arrow });
		assertClause(source, new int[] { -eArrow, -thenLit,  arrow });
	}
	
	
	
	/**
	 *	Constructs a new constraint receiver.
	 */
	public CnfBuilder(LitMap<V, T> fbiLM) {
		fLitMap = fbiLM;
		fRclauses = new ArrayList();
		fEclauses = new ArrayList();
		fRclauseToSrc = new ArrayList();
		fEclauseToSrc = new ArrayList();
		fUnmodifiableRclauseToSrc = Collections.unmodifiableList(fRclauseToSrc);
		fUnmodifiableEclauseToSrc = Collections.unmodifiableList(fEclauseToSrc);
	}
	
	/**
	 *	Returns the current number of clauses (i.e. not counting exclusive clauses)
	 *	@return the current number of clauses
	 */
	public int numRclauses() {return fRclauses.size();}
	
	/**
	 *	Returns the current number of exclusive clauses (i.e. not counting normal clauses)
	 *	@return the current number of exclusive clauses
	 */
	public int numEclauses() {return fEclauses.size();}
	
	/**
	 *	Constructs and returns a CNF representation of the set of constraints reflected by the clause set.
	 *	@return A CNF representation of the formula
	 */
	public Cnf constructCnf() {
		Cnf rv = new Cnf();
		rv.fNumVars = fLitMap.numLogicVars();
		// Eclauses go after all rclauses, so the last numEclauses() entries are the exclusive
		// ones.
		rv.fClauses = new int[fRclauses.size() + fEclauses.size()][];
		for (int i = 0; i<fRclauses.size(); i++) {
			rv.fClauses[i] = fRclauses.get(i);
		}
		for (int i = 0; i<fEclauses.size(); i++) {
			rv.fClauses[fRclauses.size() + i] = fEclauses.get(i);
		}
		// The clause arrays are shared with this builder's lists, so this sort also reorders the
		// literals stored here.
		rv.sortLiterals();
		
		return rv;
	}
	
	/**
	 *	Asserts that a problem-specific constraint should be modeled as the given sequence of literals.
	 *	@param literals The literals of the clause.
	 */
	public void assertClause(T clauseSource, int[] literals) throws Error {
		fRclauses.add(Util.ints(literals));
		fRclauseToSrc.add(clauseSource);
	}
	
	/**
	 *	Asserts that a problem-specific constraint should be modeled as a pair of clauses stating that the given literals are logically equivalent.
	 *	@param left The left literal of the bidirectional implication.
	 *	@param right The right literal of the bidirectional implication.
	 */
	public void assertEquivalent(T clauseSource, int left, int right) {
		fRclauses.add(new int[]{-left,  right});
		fRclauses.add(new int[]{ left, -right});
		fRclauseToSrc.add(clauseSource);
		fRclauseToSrc.add(clauseSource);
	}
	
	/**
	 *	Asserts that a problem-specific constraint should be modeled as an if-then-else formula stored in the given output literal.
	 *	@param out The output of the if-then-else operator.
	 *	@param cond The condition of the if-then-else operator.
	 *	@param truVal The literal taken when the condition holds.
	 *	@param falVal The literal taken when the condition does not hold.
	 */
	public void assertIte(T clauseSource,int out, int cond, int truVal, int falVal) {
		// Encodes out equal to truVal when cond holds, and to falVal otherwise.
		fRclauses.add(new int[]{cond,  falVal, -out});
		fRclauses.add(new int[]{cond, -falVal,  out});
		fRclauses.add(new int[]{-cond,  truVal, -out});
		fRclauses.add(new int[]{-cond, -truVal,  out});
		fRclauseToSrc.add(clauseSource);
		fRclauseToSrc.add(clauseSource);
		fRclauseToSrc.add(clauseSource);
		fRclauseToSrc.add(clauseSource);
	}
	
	/**
	 *	Assert a problem-specific constraint of this type.
	 */
	public void assertNegation(T clauseSource, int out, int in) {
		// Encodes out as the negation of in.
		fRclauses.add(new int[]{ -out, -in});
		fRclauses.add(new int[]{  out,  in});
		fRclauseToSrc.add(clauseSource);
		fRclauseToSrc.add(clauseSource);
	}
	
	/**
	 *	Assert a problem-specific constraint of this type.
	 */
	public void assertOr(T clauseSource, int out, int[] ins) {
		// Encodes out as the OR of ins. With no inputs only the clause {-out} remains, so out is
		// false.
		int[] doubtsOnGoodness = new int[ins.length+1];
		
		for (int i = 0; i<ins.length; i++) {
			// one direction of the implication
			doubtsOnGoodness[i] = ins[i];
			fRclauses.add(new int[]{-ins[i], out});
			fRclauseToSrc.add(clauseSource);
		}
		doubtsOnGoodness[doubtsOnGoodness.length-1] = -out;
		// Last clause: out holds only if some input holds.
		fRclauses.add(doubtsOnGoodness);
		fRclauseToSrc.add(clauseSource);
	}
	
	/**
	 *	Assert a problem-specific constraint of this type.
	 */
	public void assertNor(T clauseSource, int out, int[] ins) {
		// Negating out turns the OR into NOR.
		this.assertOr(clauseSource, -out, ins);
	}
	
	/**
	 *	Assert a problem-specific constraint of this type.
	 */
	public void assertAnd(T clauseSource, int out, int[] ins) {
		// Encodes out as the AND of ins. With no inputs only the clause {out} remains, so out is
		// true.
		int[] doubtsOnBadness = new int[ins.length+1];
		
		for (int i = 0; i<ins.length; i++) {
			// one direction of the implication
			doubtsOnBadness[i] = -ins[i];
			fRclauses.add(new int[]{-out, ins[i]});
			fRclauseToSrc.add(clauseSource);
		}
		doubtsOnBadness[doubtsOnBadness.length-1] = out;
		fRclauses.add(doubtsOnBadness);
		fRclauseToSrc.add(clauseSource);
	}
	
	/**
	 *	Assert a problem-specific constraint of this type.
	 */
	public void assertNand(T clauseSource, int out, int[] ins) {
		// Negating out turns the AND into NAND.
		this.assertAnd(clauseSource, -out, ins);
	}
	
	/**
	 * Builds a chain of two-input XORs. For inputs a, b, c: mus[0] equals a XOR b, and out equals
	 * mus[0] XOR c. No inputs makes out false; one input makes out equal to it.
	 */
	public void assertXor(Space fbipr, T clauseSource, int out, int[] ins) throws Exception {
		
		if (ins.length==0) {
			assertClause(clauseSource,new int[]{-out});
		}
		else if (ins.length==1){
			assertEquivalent(clauseSource,out,ins[0]);
		}
		
		else {
			int[] mus = new int[ins.length - 1];
			// Every slot but the last gets a fresh literal; the last slot is out itself.
			for (int i=0; i<mus.length-1; i++){
				// Both values get the multiplicative identity, so the helper literal adds no
				// weight either way.
				mus[i] = fLitMap.createConstantLiterals(true, Space.Invalid.INSTANCE, new double[]{fbipr.multOp().identity(),fbipr.multOp().identity()})[1];
			
			}
			mus[mus.length-1] = out;
			 
			for (int i=0; i<mus.length; i++){
				int mu = mus[i];
				int left = i == 0 ? ins[0]: mus[i-1];
				int right = ins[i+1];
	
				// These four clauses make mu equal left XOR right.
				assertClause(clauseSource,new int[]{ left,  right, -mu});
				assertClause(clauseSource,new int[]{ left, -right,  mu});
				assertClause(clauseSource,new int[]{-left,  right,  mu});
				assertClause(clauseSource,new int[]{-left, -right, -mu});
			}
		}
	}

	public void assertXnor(Space fbipr, T clauseSource, int out, int[] ins) throws Exception {
		// Negating out turns XOR into XNOR.
		assertXor(fbipr, clauseSource, -out, ins);
	}

	/**
	 * arrow ends up equal to exactly one input, chosen through weighted helper literals. No inputs
	 * makes arrow false; one input makes arrow equal to it.
	 */
	public void assertMean(Space fbipr, T clauseSource, final int arrow, int[] ins) throws Exception {
		if (ins.length==0) {
			assertClause(clauseSource,new int[]{-arrow});	
		}		
		else if (ins.length==1) {
			assertEquivalent(clauseSource,arrow,ins[0]);
		}
		
		else {
			final int arity = ins.length;
			
			// Shifted by one so index i matches the count of inputs seen so far; slot 0 is unused.
			int[] insPadded = new int[arity+1];
			System.arraycopy(ins, 0, insPadded, 1, arity);
			
			int[] constants = new int[arity+1];
			for (int i=2; i<=arity; i++){
				// Step i takes the new input with weight 1/i. Example: i=2 gives 0.5/0.5, and i=4
				// gives q=0.75, p=0.25.
				double p = 1 / (double) i;
				double q = 1 - p;
				
				constants[i] = fLitMap.createConstantLiterals(true, Space.Invalid.INSTANCE, new double[]{fbipr.encodeOp().encode(q),fbipr.encodeOp().encode(p)})[1];
			}
			
			int[] mus = new int[arity+1];
			mus[1] = insPadded[1];
			for (int i=2; i<=arity; i++){
				// The last step writes straight into arrow instead of a fresh literal.
				mus[i] = i==arity ? arrow : fLitMap.createConstantLiterals(true,Space.Invalid.INSTANCE, new double[]{fbipr.multOp().identity(), fbipr.multOp().identity()})[1];
				int mu = mus[i];
				
				assertMeanHelper(clauseSource, mu, mus[i-1], insPadded[i], constants[i]);
			}
		}
	}
	
	/**
	 * Mixes the mean of ins with falseVal through mu, whose true weight is truVal/(n+truVal).
	 * Example: n=3, truVal=1 gives 3/4 and 1/4. truVal of 0 falls back to the plain mean.
	 */
	public void assertMean(Space fbipr, T clauseSource,
						   final int arrow, int[] ins,
						   final int falseVal, final int truVal, final boolean willNegate, final boolean willImply) throws Exception{
		
		if (truVal==0){
			assertMean(fbipr, clauseSource, arrow, ins);
			return;
		}
		
		// With no inputs, arrow is false when negating, true when implying, and otherwise equal to
		// falseVal.
		if (ins.length==0) {
			if (willNegate) {
				assertClause(clauseSource,new int[]{-arrow});
			}
			else if (willImply) {
				assertClause(clauseSource,new int[]{arrow});
			}
			else {
				assertEquivalent(clauseSource, arrow,  falseVal);
			}
		}
		
		else {

		final int optOutput;
		// A single input serves as the mean directly, with no extra literal.
		if (ins.length==1) {
			optOutput = ins[0];
		}
		else {
			optOutput = fLitMap.createConstantLiterals(true,Space.Invalid.INSTANCE, new double[]{fbipr.multOp().identity(), fbipr.multOp().identity()})[1];
		}
		assertMean(fbipr, clauseSource, optOutput, ins);

		final int mu = fLitMap.createConstantLiterals(true, Space.Invalid.INSTANCE, new double[]{fbipr.encodeOp().encode(ins.length/(double)(ins.length+truVal)),fbipr.encodeOp().encode(truVal/(double)(ins.length+truVal))})[1];

			// arrow holds only if the mean holds and mu does not.
			if (willNegate) {
				assertAnd(clauseSource,arrow, new int[]{optOutput,-mu});

			}
			else if (willImply) {
				// arrow holds if the mean holds or mu does.
				assertOr(clauseSource,arrow,new int[]{optOutput,mu});
			}
			else {
				// arrow takes falseVal when mu holds, and the mean otherwise.
				assertMeanHelper(clauseSource, arrow, optOutput, falseVal, mu);
			}
		}
		
	}

	/**
	 *	Asserts that exactly one of the given literals holds.
	 */
	public void assertEclause(T clauseSource, int[] eclause, boolean defaultExclusive) {
		
		// An empty input throws an Error. {x, -x} is skipped, since exactly one of them always
		// holds. Otherwise n literals become one clause plus n(n-1)/2 pairwise exclusions (4
		// literals give 7 clauses), unless they are kept whole as an exclusive clause.
		if (eclause.length==0) {
			throw new Error("Must supply at least one literal!");
		}
		else if ((eclause.length==2)&&(eclause[0]==-eclause[1])) {
			// this clause is trivially satisfied, so there is no need to add it
			return;
		}
		else if (!defaultExclusive||(eclause.length==1)) {
			// at least one literal holds, and no two literals hold together
			fRclauses.add(eclause);
			fRclauseToSrc.add(clauseSource);
			for (int i = 0; i<eclause.length; i++) {
				for (int j = i+1; j<eclause.length; j++) {
					fRclauses.add(new int[]{-eclause[i],-eclause[j]});
					fRclauseToSrc.add(clauseSource);
				}
			}
		}
		else {
			// Stored as given, without the pairwise clauses.
			fEclauses.add(eclause);
			fEclauseToSrc.add(clauseSource);
		}
	}
	
}
