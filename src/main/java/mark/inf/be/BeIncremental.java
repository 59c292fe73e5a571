/*
 * Runs bucket elimination one variable at a time over a growing list of scopes, using callbacks to
 * read a scope's variables and to merge scopes. Scopes are never removed from the list; a map from
 * each variable to the indices of live scopes that mention it tracks which are active, with the
 * null key, set up by the list constructor, holding scopes without variables. eliminate merges one
 * variable's bucket and appends the result, and combineAtEnd merges everything still live into a
 * final solution. reset copies another instance's list and map so elimination can restart from a
 * saved state.
 */
package mark.inf.be;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Executes bucket elimination in a step-wise fashion.
// Useful when provided an ordering for the variables.
// Each time a variable is eliminated, combines its bucket into a new function.
public class BeIncremental<V,S> {

  ArrayList<S>                     fScopes;
  BeCallbackCombine<V,S>           fCombine;
  BeCallbackVariables<V,S>         fVars;
  HashMap<V,HashSet<Integer>>      fVarToScopeIdxs;


  public BeIncremental(List<S> scopes, BeCallbackVariables<V,S> var_callback, BeCallbackCombine<V,S> combine_callback) throws Exception {
	fCombine = combine_callback;
	fVars = var_callback;
	fScopes = new ArrayList<S>(scopes);
	fVarToScopeIdxs = new HashMap<V,HashSet<Integer>>();
	// Registered first so scopes without variables, given here or produced by eliminate, have a
	// set to join.
	fVarToScopeIdxs.put(null, new HashSet<Integer>());

	for (S scope : fScopes) {
	  for (V var : fVars.apply(scope)) {
		fVarToScopeIdxs.put(var, new HashSet<Integer>());
	  }
	}
	// Second pass: the first pass already created a set for every variable, so get here finds one
	// for each.
	for (int scopeIdx = 0; scopeIdx < fScopes.size(); scopeIdx ++) {
	  S scope = fScopes.get(scopeIdx);
	  Set<V> vars = fVars.apply(scope);
	  if (vars.size() == 0) {
		fVarToScopeIdxs.get(null).add(scopeIdx);
	  }
	  else {
		for (V var : vars) {
		  fVarToScopeIdxs.get(var).add(scopeIdx);
		}
	  }
	}
  }

  

  public BeIncremental(BeCallbackVariables<V,S> var_callback, BeCallbackCombine<V,S> combine_callback) throws Exception {
	fScopes = new ArrayList<S>();
	fCombine = combine_callback;
	fVars = var_callback;
	fVarToScopeIdxs = new HashMap<V,HashSet<Integer>>();
  }
  
  /**
   * Copies the list and each index set, so later eliminations here leave the source's map
   * unchanged; the scope objects themselves are shared and the callbacks stay this instance's own.
   */
  public void reset(BeIncremental<V,S> solved_be) {
	
	fScopes = new ArrayList<S>(solved_be.fScopes);
	fVarToScopeIdxs = new HashMap<V,HashSet<Integer>>();

	for (Map.Entry<V,HashSet<Integer>> entry : solved_be.fVarToScopeIdxs.entrySet()) {
	  fVarToScopeIdxs.put(entry.getKey(), new HashSet<Integer>(entry.getValue()));
	}		
  }

  public void eliminate(V var) throws Exception {
	// A variable with no entry, never seen or already eliminated, is skipped.
	if (fVarToScopeIdxs.get(var) == null) {
	  return;
	}
	
	// Bucket elimination.
	ArrayList<S> buckets = new ArrayList<S>();
	for (int scopeIdx : fVarToScopeIdxs.get(var)) {
	  buckets.add(fScopes.get(scopeIdx));
	}
	// Both index arguments are -1 because no position in a fixed order applies here.
	S newScope = fCombine.apply(buckets, var, -1, -1);
	
	// Remove all scopes in the bucket from fVarToScopeIdxs.
	for (int scopeIdx : fVarToScopeIdxs.get(var)) {
	  S scope = fScopes.get(scopeIdx);
	  for (V scopeVar : fVars.apply(scope)) {
		if (scopeVar != var) {
		  fVarToScopeIdxs.get(scopeVar).remove(scopeIdx);
		}
	  }
	}
	// Dropping the variable's own entry retires its bucket in one step.
	fVarToScopeIdxs.remove(var);

	// Add new scope to its appropriate place in fVarToScopeIdxs.
	fScopes.add(newScope);
	Set<V> vars = fVars.apply(newScope);
	if (vars.size() == 0) {
	  // The new scope sits at the last index, e.g. 3 when the list now holds 4 scopes.
	  fVarToScopeIdxs.get(null).add(fScopes.size() - 1);
	}
	else {
	  for (V newScopeVar : vars) {
		fVarToScopeIdxs.get(newScopeVar).add(fScopes.size() - 1);
	  }
	}

  }

  public S combineAtEnd() throws Exception {
	HashSet<Integer> remainingScopeIdxs = new HashSet<Integer>();
	// A scope can appear under several variables; collecting indices into a set gathers each live
	// scope once.
	for (HashSet<Integer> idxs : fVarToScopeIdxs.values()) {
	  remainingScopeIdxs.addAll(idxs);
	}
	ArrayList<S> toCombine = new ArrayList<S>();
	for (int scopeIdx : remainingScopeIdxs) {
	  toCombine.add(fScopes.get(scopeIdx));
	}
	S solution = fCombine.apply(toCombine, null, -1, -1);
	fScopes.add(solution);
	// Clearing the map, null key included, leaves no live scopes, so later eliminate calls return
	// early.
	fVarToScopeIdxs.clear();
	return fScopes.getLast();
  }

}
