package mark.reason.bn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import mark.core.math.Space;
import mark.core.rdag.Node;
import mark.core.rdag.SimpleNode;
import mark.core.rdag.SimpleNodeComparator;
import mark.core.util.Pair;
import mark.core.util.ReverseComparator;
import mark.inf.core.Converter;
import mark.inf.core.LitMap;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Static helpers over lists of scopes, where each scope's last variable is the child and the other
 * variables are its parents.
 */
public class BnUtil {
	/**
	 * Returns a map from each source variable of converter to the set of last variables
	 * of the scopes in which it occurs as a variable other than the last one.
	 */
	public static <T extends Scope> HashMap<Var,HashSet<Var>> lastVarToSetOfChildren(Converter<Var> converter, List<T> scopes) {
		HashMap<Var,HashSet<Var>> result = new HashMap<Var,HashSet<Var>>();
		for (Var var : converter.sources())
			result.put(var, new HashSet<Var>());
		// Every non-last variable of a scope must be a source of converter, or result.get(var)
		// yields null and add fails. Variables are compared by reference.
		for (Scope scope : scopes) {
			for (Var var : scope.variables())
				if (var != scope.lastVariable())
					result.get(var).add(scope.lastVariable());
		}
		return result;
	}
	
	/**
	 * Returns a map M such that scope x is in M.get(var) if and only if var is the last variable
	 * of x in scopes (null for scopes without variables).
	 */
	public static <T extends Scope> HashMap<Var,ArrayList<T>> lastVarToScopeSetMap(List<T> scopes) {
		HashMap<Var,ArrayList<T>> result = new HashMap<Var,ArrayList<T>>();
		for (T scope : scopes) {
			// A scope with no variables is filed under the null key.
			Var lastVar = (scope.variables().size() > 0) ? scope.lastVariable() : null;
			ArrayList<T> scopeSet = result.get(lastVar);
			if (scopeSet == null) {
				scopeSet = new ArrayList<T>();
				result.put(lastVar, scopeSet);
			}
			scopeSet.add(scope);
		}
		return result;
	}
	
	/**
	 * Returns a mapping from the last variable V of each scope in scopes to the scope.
	 * Throws an exception if V is the last variable of two different scopes.
	 */
	public static <T extends Scope> HashMap<Var,T> lastVarToScopeMap(List<T> scopes) throws Exception {
		HashMap<Var,T> result = new HashMap<Var,T>();
		for (T scope : scopes) {
			// HashMap.put returns the previous scope for that key, so a second scope with the same
			// last variable is detected here.
			T oldScope = result.put(scope.lastVariable(), scope);
			if (oldScope != null)
				throw new Exception("Duplicate potential for variable " + scope.lastVariable());
		}
		return result;
	}

	public static <T extends Scope> HashMap<String,T> lastVarNameToScopeMap(List<T> scopes) {
		HashMap<String,T> result = new HashMap<String,T>();
		// A later scope whose last variable has the same name replaces the earlier one without an
		// error.
		for (T scope : scopes)
			result.put(scope.lastVariable().name(), scope);
		return result;
	}
	
	/**
	 * Returns the number of variables in potentials minus the number of potentials.
	 */
	public static int numEdges(List<Scope> scopes) {
		int numEdges = 0;
		for (Scope scope : scopes)
			numEdges += Math.max(0,scope.variables().size()-1);
		return numEdges;
	}
	
	/**
	 * Returns a list W of all variables appearing in potentials such that
	 * no variable precedes one of its parent variables.
	 * Throws an exception if a variable is the last variable of two scopes.
	 */
	public static ArrayList<Var> varTopologicalOrder(List<? extends Scope> scopes) throws Exception {
		// The double cast widens the SimpleNode list to Collection<Node>. The exception from rdag
		// for a repeated last variable propagates.
		return SimpleNode.nodesToListOfObjects(Node.parentsBeforeChildrenFromTopNodes((Collection<Node>) (Collection) rdag(scopes)));
	}

	/**
	 * Returns the top nodes (last variables of scopes with at most one variable) of the graph
	 * linking each variable to the last variables of the scopes in which it occurs as another variable.
	 * The top nodes and the children of each node are sorted in reverse name order.
	 */
	public static ArrayList<SimpleNode<Var>> rdag(List<? extends Scope> scopes) throws Exception {
		HashMap<Var,SimpleNode<Var>> varToNode = new HashMap<Var,SimpleNode<Var>>();
		ArrayList<SimpleNode<Var>> topNodes = new ArrayList<SimpleNode<Var>>();
		// The first pass creates exactly one node per last variable, so the second pass can look
		// up any parent.
		for (Scope scope : scopes) {
			Var var = scope.lastVariable();
			SimpleNode<Var> node = new SimpleNode<Var>();
			if (varToNode.put(var, node) != null)
				throw new Exception("Variable seen twice");
			node.fObject = var;
			// A scope of size 0 or 1 has no parents, so its node becomes a root.
			if (scope.variables().size() <= 1)
				topNodes.add(node);
		}
		// Each parent variable must be the last variable of some scope, or
		// varToNode.get(parentVar) is null.
		for (Scope scope : scopes) {
			Var var = scope.lastVariable();
			SimpleNode<Var> node = varToNode.get(var);
			for (Var parentVar : scope.variables())
				if (parentVar != var)
					varToNode.get(parentVar).fChildren.add(node);
		}
		// Children and roots are sorted in descending name order, so a traversal from these nodes
		// is deterministic.
		ReverseComparator<Node> reverseNodeComparator = new ReverseComparator<Node>(new mark.core.rdag.SimpleNodeComparator(Var.NAME_COMPARATOR));
		Collections.sort(topNodes, reverseNodeComparator);
		for (SimpleNode<Var> node : varToNode.values())
			Collections.sort(node.fChildren, reverseNodeComparator);
		return topNodes;
	}
	
	/**
	 * Returns, for each variable var in cp1 and cp2, the sum over configurations i of variable var
	 * of |cp1[var][i] - cp2[var][i]|, in the order returned by iterating cp1.keySet().
	 */
	public static double[] scoreAbsoluteError(HashMap<Var,Pot> cp1, HashMap<Var,Pot> cp2) {
		double[] scores = new double[cp1.size()];
		int i = 0;
		// The output order follows HashMap key iteration, which is unspecified, so callers should
		// not pair scores with variables by position. cp2 must hold every key of cp1.
		for (Var var : cp1.keySet()) {
			Pot t1 = cp1.get(var);
			Pot t2 = cp2.get(var);
			for (int j = 0; j < var.domainSize(); ++j)
				scores[i] += Math.abs(t1.getCp(j)-t2.getCp(j));
			++i;
		}
		return scores;
	}
	
	/**
	 * Returns an array S consisting of scoreAbsoluteError(cp1,cp2) sorted in increasing order,
	 * and null.
	 */
	public static double[][] scoreAbsoluteErrorSortedWithBadScores(HashMap<Var,Pot> cp1, HashMap<Var,Pot> cp2) {
		double[] scores = scoreAbsoluteError(cp1,cp2);
		Arrays.sort(scores);
		// The second element is always null here.
		return new double[][] { scores, null };
	}

	/**
	 * Returns an array S with two elements.
	 * The first element consists of the relative error between corresponding probabilities
	 * of exact and approximate CPDs.
	 * Instances where the relative error is infinite are excluded from this list.
	 * The second element consists of approximate CPP entries that are non-zero,
	 * where the corresponding exact CPD entry is 0.
	 * Values of S in each array are sorted in increasing order.
	 */
	public static double[][] scoreDarwicheSortedWithBadScores(HashMap<Var,Pot> exact, HashMap<Var,Pot> approx) {
		int numParams = 0;
		// Both loops over exact.keySet() see the same order because the map is not modified in
		// between. approx must hold every key of exact.
		for (Var var : exact.keySet()) numParams += var.domainSize();
		double[] exactArray = new double[numParams];
		double[] approxArray = new double[numParams];
		int index = 0;
		for (Var var : exact.keySet()) {
			Pot exactCpp = exact.get(var);
			Pot approxCpp = approx.get(var);
			for (int i = 0; i < var.domainSize(); ++i) {
				exactArray[index] = exactCpp.getCp(i);
				approxArray[index++] = approxCpp.getCp(i);
			}
		}
		// count number of zero CPD entries with non-zero CPP entries
		int numBadEntries = 0;
		for (int i = 0; i < numParams; ++i) {
			if ((exactArray[i] == 0.0) && (approxArray[i] != 0.0))
				++numBadEntries;
		}
		// The sizes add up to numParams, so every entry lands in exactly one array.
		double[] scores = new double[numParams - numBadEntries];
		double[] badScores = new double[numBadEntries];
		int i = 0;
		int j = 0;
		for (int k = 0; k < numParams; ++k) {
			if ((exactArray[k] == 0.0) && (approxArray[k] != 0.0))
				badScores[j++] = approxArray[k];
			else if (exactArray[k] == 0.0)
				scores[i++] = 0.0;
			else
				scores[i++] = Math.abs(exactArray[k]-approxArray[k])/exactArray[k];
		}
		Arrays.sort(scores);
		Arrays.sort(badScores);
		return new double[][] { scores, badScores };
	}
	
	/**
	 * Builds a literal map for the sources of converter and the given equations,
	 * loading its literals from the given file.
	 */
	public static LitMap<Var,Pot> constructLitMap(Converter<Var> converter,List<Pot> equations,String litMapFileName) throws Exception {
		// The file is read twice: once here for the space, then again for the literals after
		// registration.
		Pair fileContent = LitMap.readBasicInfo(litMapFileName);
		LitMap<Var,Pot> result = new LitMap<Var,Pot>((Space) fileContent.elem1);
		// Source variables and tables must be registered before loadLitsFromFile resolves literals
		// against them.
		for (Var x : converter.sources()) result.addSrcVar(x, x.name(), x.domainSize());
		for (Pot equation : equations) result.addSrcTab(equation, equation.name(), equation.numPositions());
		result.loadLitsFromFile(litMapFileName);
		return result;
	}
}
