/*
 * Variable selector that ignores every argument and returns a new empty set on each call, so
 * callers can change the result freely.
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

/** Select the empty variable set. */
public enum VsNull implements Vs, CliObject {
	INSTANCE;

	public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
		return new HashSet<Var>();
	}
}
