/*
 * Selects the last variable of each potential that has no zeros; select hands straight to the
 * static helper, and the set drops repeats when potentials share a last variable.
 */
package mark.reason.query;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Return last variables of potentials that have no zeros in them
 *
 */
public enum VsNoZero implements Vs, CliObject {

	INSTANCE;

	/** Return last variables. */
	public static HashSet<Var> lastVarsOfNoZeros(Space space, List<Pot> pots) throws Exception {
		HashSet<Var> vars = new HashSet<>();
		for (Pot pot : pots) {
			// The zero check uses the encode operation of the given space.
			if(pot.noZeros(space.encodeOp())) {
				vars.add(pot.lastVariable());
			}
		}
		return vars;
	}
	
	public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
		return lastVarsOfNoZeros(space, pots);
	}
}
