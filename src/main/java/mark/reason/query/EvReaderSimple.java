/*
 * Parses evidence in the line format that EvWriterSimple writes. It collects name/value string
 * pairs until a lone "." line, then hands them to EvReaderUtil.parseAssignment for resolution and
 * checking.
 */
package mark.reason.query;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

import mark.core.util.Pair;
import mark.inf.core.Converter;
import mark.reason.core.Var;

/**
 * Reads a partial assignment in the following format, one item per line:
 * 
 * var1Name var1Val ... varNName varNVal . 
 */
public enum EvReaderSimple implements EvReader {
	INSTANCE;

	public HashMap<Var, Double> read(Reader r, Converter<Var> varConverter) throws Exception {
		// Only an exact BufferedReader is reused; any other class, subclasses included, is wrapped
		// so that readLine is available.
		if (r.getClass() != java.io.BufferedReader.class)
			r = new java.io.BufferedReader(r);
		ArrayList<Pair<String, String>> varVal = new ArrayList<Pair<String, String>>();
		BufferedReader br = (BufferedReader) r;
		while (true) {
			// Lines are trimmed, so spaces around names, values and the "." end mark are ignored.
			String name = br.readLine().trim();
			if (name.equals("."))
				break;
			String elemName = br.readLine().trim();
			varVal.add(new Pair<String, String>(name, elemName));
		}
		HashMap<Var, Double> assignment = EvReaderUtil.parseAssignment(varVal, varConverter);
		return assignment;
	}

	public HashMap<Var, Double> read(File f, Converter<Var> varConverter) throws Exception {
		// The file reader is closed whether or not parsing throws.
		Reader r = new FileReader(f);
		try {
			return read(r, varConverter);
		} finally {
			r.close();
		}
	}
}
