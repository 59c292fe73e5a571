package mark.reason.query;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.inf.core.Converter;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Select all internal variables, which are all variables except the last one in each scope.
 * 
 * 
 *
 */
public enum VsInternal implements Vs {

	INSTANCE;

	/** Returns all internal variables. */
	public static <T extends Scope> HashSet<Var> internalVars(List<T> elements) throws Exception {
		// An empty pots list gives an empty set.
		HashSet<Var> vars = new HashSet<>();
		for (Scope element : elements) {
			List<Var> scope = element.variables();
			Var last = element.lastVariable();
			// A variable that is last in one scope is still included if it appears elsewhere,
			// since it is compared by identity per scope.
			for (Var var : scope)
				if (var != last)
					vars.add(var);
		}
		return vars;
	}
	
	public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
		return internalVars(pots);
	}
}
