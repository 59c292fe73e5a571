package mark.reason.query;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;
import mark.reason.struct.EoReaderSimple;

/**
 * Read a set of variables from a file.
 *  
 */

public class VsFile implements Vs, CliObject {

	/** File reader. */
	BufferedReader fReader;

	/** Variables read from the file. */
	HashSet<Var> fVars;
	
	/**
	 * Create a VsFile object.
	 * @param p0 Array of front parameters.
	 * @param p1 Array of back parameters.
	 * @return Vs object.
	 * @throws Exception File opening error.
	 */
	public static Object create(Object[] p0, Object[] p1) throws Exception {
		// Exactly one back parameter: the path of the file.
		CliUtil.CheckParameters(0, p0, 1, p1); 
		return new VsFile( new BufferedReader(new FileReader((String)p1[0])));
	}
	
	/** Constructor. */
	public VsFile(BufferedReader fReader) {
		this.fReader = fReader;
	}


	@Override
	public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
		// The reader is consumed once and then closed; later calls reuse the variables read.
		if (fVars == null) {
			fVars = new HashSet<Var>(EoReaderSimple.INSTANCE.read(fReader, converter, true));
			fReader.close();
		}
		return new HashSet<Var>(fVars);
	}

}
