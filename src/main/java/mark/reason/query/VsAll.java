package mark.reason.query;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/** Select variable set of all exising variables. */
public enum VsAll implements Vs, CliObject {
	INSTANCE;

	/** Returns all existing variables. */
	public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots)  {
		// A new set is built on every call, so combinators such as VsAnd and VsNot can modify it.
		return new HashSet<Var>(converter.sources());
	}
}
