package mark.reason.query;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * Read Mp from a file.
 *
 */
public class MpGeneratorFile implements MpGenerator, CliObject {
	
	/**
	 * Shared by every call to generate; it is not reset or closed here.
	 */
	private BufferedReader fReader;
	
	/**
	 * Create instance of MpGeneratorFile.
	 * @param p0 Array of front parameters.
	 * @param p1 Array of back parameters.
	 * @return MpGeneratorFile object.
	 * @throws Exception Error opening file.
	 */
	public static Object create(Object[] p0, Object[] p1) throws Exception {
		// Exactly one back parameter: the path of the file.
		mark.core.shell.CliUtil.CheckParameters(0, p0, 1, p1); 
		return new MpGeneratorFile(
				new BufferedReader(new FileReader((String) p1[0])));
	}
	
	/** Constructor. */
	public MpGeneratorFile(BufferedReader reader) {
		fReader=reader;
	}
	
	public ArrayList<Mp> generate(Random random, Converter<Var> converter, List<Pot> pots) throws Exception {
		// Always returns exactly one Mp. A later call continues from the reader's current
		// position.
		return new ArrayList<Mp>(Collections.singleton(Mp.readSimple(fReader, converter, pots)));
	}
}
