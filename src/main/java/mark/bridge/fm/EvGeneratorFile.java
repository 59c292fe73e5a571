/*
 * Serves evidence from one fixed file as an evidence generator that the command line can build
 * through create. Only zero or one rounds are supported. The random source, space, potentials and
 * query are ignored.
 */
package mark.bridge.fm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.query.EvGenerator;

public class EvGeneratorFile implements EvGenerator, CliObject {

	public EvGeneratorFile(String filename) {
		this.fFilename = filename;
	}

	private String fFilename;
	
	@Override
	public ArrayList<HashMap<Var,Double>> generate(final Random rand, Space space, final Converter<Var> converter,
			final List<Pot> pots, final Set<Var> query, int numEvidence) throws Exception {
		// Zero rounds returns an empty list without touching the file, while any other count but
		// 1, such as 3, throws.
		if (numEvidence == 0)
			return new ArrayList<HashMap<Var,Double>>();
		if (numEvidence != 1)
			throw new Exception("Must request 0 or 1 rounds");
		// The file is re-read on each call. Its single map is copied into a new ArrayList to match
		// the declared return type.
		return new ArrayList<HashMap<Var,Double>>(Collections.singletonList(EvDirectory.readFromFile(fFilename, converter)));
	}
	
	public static Object create(Object[] prefix, Object[] arguments) throws Exception {
		// Exactly one argument, the file name, and no prefix values.
		CliUtil.CheckParameters(0, prefix, 1, arguments);
		return new EvGeneratorFile((String)arguments[0]);
	}
}
