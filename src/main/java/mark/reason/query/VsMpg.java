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
 * Take the MAP variable set from an <code>MpGenerator</code> object.
 *  
 */

public class VsMpg implements Vs, CliObject {

	/** MpGenerator. */
	MpGenerator fMpg;
	
	/**
	 * Create a Vsmpg object.
	 * @param p0 Array of front parameters.
	 * @param p1 Array of back parameters.
	 * @return VsMpg object.
	 */
	public static Object create(Object[] p0, Object[] p1) throws Exception {
		mark.core.shell.CliUtil.CheckParameters(0, p0, 1, p1); 
		return new VsMpg( (MpGenerator)mark.core.shell.CliUtil.cli2(p1[0]) );
	}
	
	/** Constructor. */
	public VsMpg(MpGenerator mpg) {
		fMpg=mpg;
	}
	
	public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
		// Only LOG_E is rejected; every other space is accepted, and the space is not passed to
		// the generator.
		switch(space) {
		case LOG_E:
			throw new Exception("Space must be normal");
		default:
			// Only the first Mp is used, and its evidence is ignored.
			Mp mp = fMpg.generate(random, converter, pots).get(0);
			return new HashSet<Var>(mp.fMapVars);
		}
	}

}
