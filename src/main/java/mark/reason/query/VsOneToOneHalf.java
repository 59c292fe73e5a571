package mark.reason.query;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.math.Util;
import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/** 
 * Select between one variable and half of all variables.
 **/
public enum VsOneToOneHalf implements Vs, CliObject {

	INSTANCE;

	public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
		// With 0 or 1 variables half rounds down to 0, leaving no valid size, so an empty set is
		// returned.
		if (converter.length() <= 1)
			return new HashSet<Var>();
		// Select at least 1, and at most half of all variables
		return new HashSet<Var>( 
				Util.sampleUniform(random, Util.random(random, 1, converter.length()/2), converter.sources(), false ) );
	}
}
