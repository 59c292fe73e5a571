package mark.inf.be;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mark.core.util.OrderedSet;

public class BeKnownOrder<V,S> {

  private BeCallbackVariables<V,S> fVariables;
  private BeCallbackCombine<V,S> fCombine;

  public BeKnownOrder(BeCallbackVariables<V,S> callback_variables, BeCallbackCombine<V,S> callback_combine) {
	fVariables = callback_variables;
	fCombine = callback_combine;
  }


  // Returns the index of the first related var in elim_order (or elim_order.size() if none are found).
  private int bucket(OrderedSet<V> elim_order, HashSet<V> related_vars) {
	int bucket = elim_order.size();
	for (V var : related_vars) {
	  // Variables absent from the order are ignored, so a scope with no ordered variables lands in
	  // the last bucket.
	  int var_idx = elim_order.indexOf(var);
	  if (var_idx != -1 && var_idx < bucket)
		bucket = var_idx;
	}
	return bucket;
  }


  /**
   * Completely executes bucket elimination according to the given variable ordering.
   * Returns: the list of scopes in the last bucket (plus one final function if 'combine_all' is true).
   * @param scopes The scopes whose variables are to be eliminated.
   * @param elim_order The elimination order used to combine the scopes.
   * @param combine_all When true, combines all remaining scopes in the last bucket into one more scope.
   */
  public ArrayList<S> eliminate(List<S> scopes, List<V> elim_order, boolean combine_all) throws Exception {
	OrderedSet<V> ordering = new OrderedSet<V>(elim_order);
	// One bucket per ordered variable, plus a last one for scopes with no ordered variables.
	HashSet<V>[] bucket_vars = new HashSet[ordering.size() + 1]; // Each bucket's variables.
	ArrayList<S>[] bucket_scopes = new ArrayList[ordering.size() + 1]; // Each bucket's scopes (in ORDER).

	// Initialize buckets with all input scopes.
	for (int i = 0; i < bucket_vars.length; i++) {
	  bucket_vars[i] = new HashSet<V>();
	  bucket_scopes[i] = new ArrayList<S>();
	}
	for (S scope : scopes) {
	  HashSet<V> scope_vars = new HashSet<V>(fVariables.apply(scope));
	  int bucket_idx = bucket(ordering, scope_vars);
	  bucket_vars[bucket_idx].addAll(scope_vars);
	  bucket_scopes[bucket_idx].add(scope);
	}

	// Process all the buckets except the last one.
	for (int i = 0; i < bucket_vars.length - 1; i++) {
	  // Empty variables mean no scopes reached this bucket.
	  if (bucket_vars[i].isEmpty())
		continue;
	  // Every remaining variable sorts after i, so the new scope goes to a later bucket. Example:
	  // with order [a,b,c], bucket 1 holds {b,c} and sends {c} to bucket 2.
	  bucket_vars[i].remove(ordering.get(i)); // Eliminate this variable.
	  int new_bucket = bucket(ordering, bucket_vars[i]);
	  bucket_vars[new_bucket].addAll(bucket_vars[i]);
	  // idx is 1-based; total also counts the last bucket.
	  S new_scope = fCombine.apply(bucket_scopes[i],ordering.get(i), i+1,bucket_vars.length);
	  bucket_vars[i] = null;
	  bucket_scopes[i] = null;
	  bucket_scopes[new_bucket].add(new_scope);
	}

	// Maybe return the scopes from the last bucket.
	ArrayList<S> last_scopes = bucket_scopes[bucket_scopes.length - 1];
	// With nothing left, an empty list is returned even if combine_all is set.
	if (!last_scopes.isEmpty() && combine_all) {
	  S final_scope = fCombine.apply(last_scopes,null, bucket_vars.length,bucket_vars.length);
	  last_scopes.clear();
	  last_scopes.add(final_scope);
	}
	return last_scopes;
  }


}
