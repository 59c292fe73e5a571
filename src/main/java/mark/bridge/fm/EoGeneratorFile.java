/*
 * Supplies a variable ordering loaded from a fixed file instead of computing one, as a generator
 * that the command-line shell can build through create. Each call re-reads the file, and the
 * random source is never used.
 */
package mark.bridge.fm;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.inf.eo.Eoe;
import mark.inf.eo.Eos;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.struct.EoGenerator;

public class EoGeneratorFile extends EoGenerator implements CliObject {

	public EoGeneratorFile(String filename) {
		this.fFilename = filename;
	}

	private String fFilename;
	
	@Override
	public Eoe.Result<List<Var>> generate(Random rand, Converter<Var> converter,
			List<? extends Scope> scopes, List<Set<Var>> partition, boolean unordered,
			Eos maxEos, Comparable memoryStatisticsPrototype) throws Exception {
		// Fast mode is off. The loaded order must fit the requested partition, otherwise the call
		// throws rather than return an order that breaks it.
		final ArrayList<Var> eo = EoDirectory.readFromFile(fFilename, converter, false);
		if (!orderRespectsPartition(eo, partition))
			throw new Exception("Variable order from file does not respect partition constraints");
		return CoreUtil.eoResult(converter, scopes, eo, unordered, maxEos, memoryStatisticsPrototype);
	}

	@Override
	public List<Var> generateSimple(Random rand, Converter<Var> converter,
			List<? extends Scope> scopes, Set<Var> query) throws Exception {
		// Unlike generate, no partition check runs here, and neither scopes nor query narrows the
		// list.
		return EoDirectory.readFromFile(fFilename, converter, false);
	}
	
	public static Object create(Object[] prefix, Object[] arguments) throws Exception {
		// Requires no prefix values and exactly one argument, the file name, which is cast to
		// String.
		CliUtil.CheckParameters(0, prefix, 1, arguments);
		return new EoGeneratorFile((String)arguments[0]);
	}
}
