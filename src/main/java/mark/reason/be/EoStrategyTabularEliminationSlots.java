package mark.reason.be;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mark.inf.be.BeCounts;
import mark.inf.be.BeIncremental;
import mark.inf.core.Converter;
import mark.inf.eo.Eos;
import mark.reason.core.Scope;
import mark.reason.core.Var;

/**
 * Elimination ordering strategy that scores orderings by the counts of tabular elimination.
 *
 */
public class EoStrategyTabularEliminationSlots implements Eos<BeCounts> {
	
	//////////
	// MEMBERS
	//////////

	/**
	 * The converter
	 */
	private Converter<Var> fConverter;
	
	/**
	 * The source CPTs.
	 */
	private State fInitial;
	
	/**
	 * The state after the source CPTs and the ordering prefix.
	 */
	private State fPrefix;
	
	/**
	 * The state after the prefix and the current variable.
	 */
	private State fCurrent;
	
	/**
	 * The score type.
	 */
	private BeCounts.ScoreType fScoreType;
	
	/**
	 * The comparator to sort scopes.
	 */
	private Comparator<Scope> fComparator;
	
	/**
	 * The three states form a chain. The prefix is reset from the initial state and the current
	 * from the prefix, so trying another variable never re-runs the prefix.
	 */
	class State {
		/**
		 * The counter.
		 */
		BeCountsBuilderVar fCounter;
	    
	    /**
	     * The bucket elimination.
	     */
	    BeIncremental<Var, Scope> fBe;
	    
	    /**
	     * Constructor.
	     * @param initial		The initial scopes.
	     * @param converter		The variable converter.
	     */
	    public State(List<Scope> initial, Converter<Var> converter) throws Exception {
	    	// This reads the outer fScoreType and fComparator, so those must be assigned before
	    	// any State is built.
	    	fCounter = new BeCountsBuilderVar(converter, initial, fScoreType, fComparator);
	    	fBe = new BeIncremental<>(
	    		initial,
	    		(scope) -> {return scope.variables();},
				(closure, gathered, index, total) -> {
					return fCounter.combineTwo(closure, gathered);
				});
	    }
	    
	    /**
	     * Constructor.
	     * Creates a state without any initial scopes.
	     * @param converter		The variable converter.
	     */
	    public State(Converter<Var> converter) throws Exception {
	    	final List<Scope> empty = Collections.emptyList();
	    	fCounter = new BeCountsBuilderVar(converter, empty, fScoreType, fComparator);
	    	fBe = new BeIncremental<>(
	    		empty,
	    		(scope) -> {return scope.variables();},
				(closure, gathered, index, total) -> {
					return fCounter.combineTwo(closure, gathered);
				});
	    }
		
		/**
		 * Copy the elimination and the counts of another state into this one.
		 * @param other		The state to copy from.
		 */
		public void reset(State other) {
			// The elimination and the counter are copied together so that the frontier and the
			// counts stay in step.
			fBe.reset(other.fBe);
			fCounter.reset(other.fCounter);
		}
		
		/**
		 * @return The score.
		 */
		public BeCounts score() {
			return fCounter.counts();
		}
	}
	
	//////////
	// SETUP
	//////////
	
	/**
	 * Constructor.
	 * @param converter			The converter to ints.
	 * @param initialScopes		The initial scopes.
	 * @param scoreType			The score type.
	 * @param scopeComparator	The comparator to sort scopes.
	 */
	public EoStrategyTabularEliminationSlots(
			Converter<Var> converter,
			List<Scope> initialScopes,
			BeCounts.ScoreType scoreType,
			Comparator<Scope> scopeComparator
			) throws Exception {
		// These three assignments must come before the State constructions below, which read them.
		fComparator = scopeComparator;
		fConverter = converter;
		fScoreType = scoreType;
		
		fInitial = new State(initialScopes, fConverter);
		// These start empty because every use first resets them from another state.
		fPrefix = new State(converter);
		fCurrent = new State(converter);
		
		// An empty prefix makes both the prefix and the current state equal to the initial one.
		resetPrefix(new int[0]);
	}
		
	//////////
	// UPDATING AND SCORING
	//////////
	
	@Override
	public BeCounts resetPrefix(int[] perm) throws Exception {
		
		// reset the prefix
		fPrefix.reset(fInitial);
		
		// eliminate the prefix ordering
		for (int i : perm) {
			// perm holds converter indexes, and src maps each one back to its var.
			fPrefix.fBe.eliminate(fConverter.src(i));
		}

		// reset the current ordering
		resetCurrent();

		return fPrefix.score();
	}

	@Override
	public void resetCurrent() {
		fCurrent.reset(fPrefix);
	}

	@Override
	public BeCounts addVarToCurrent(int[] perm, int nEliminated) throws Exception {
		// Only the newest var, at position nEliminated - 1, is eliminated here. The ones before it
		// must already be in fCurrent, and nEliminated must be at least 1.
		fCurrent.fBe.eliminate(fConverter.src(perm[nEliminated - 1]));
		return fCurrent.score();
	}

	@Override
	public BeCounts combineAtEnd() throws Exception {
		// This combines whatever scopes remain, and the counts include that final combination.
		fCurrent.fBe.combineAtEnd();
		return fCurrent.score();
	}
}
