/*
 * Parses whitespace-separated integer evidence: a count, then that many pairs of variable index
 * and state index, with each variable resolved through varConverter.src.
 */
package mark.reason.query;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;

import mark.inf.core.Converter;
import mark.reason.core.Var;

/**
 * Reads an evidence file in the .uai08.ev format.
 *
 */
public enum EvReaderUai08 implements EvReader {
	INSTANCE;

	public HashMap<Var, Double> read(Reader r, Converter<Var> varConverter) throws Exception {

		if (r.getClass() != java.io.BufferedReader.class)
			r = new java.io.BufferedReader(r);
		HashMap<Var, Double> assignment = new HashMap<Var, Double>();
		String text = mark.core.io.Util.stringFromReader(r);
		// For the text "2 0 1 3 0", the loop reads two observations: variable 0 in state 1 and
		// variable 3 in state 0.
		String[] tokens = text.split("\\s+");
		int index = 0;
		for (int obsNo = Integer.parseInt(tokens[index++]); obsNo > 0; obsNo--) {
			int varId = Integer.parseInt(tokens[index++]);
			int stateId = Integer.parseInt(tokens[index++]);
			// A repeated variable index keeps its later state, since put overwrites the earlier
			// one.
			assignment.put(varConverter.src(varId), (double) stateId);
		}
		return assignment;
	}

	public HashMap<Var, Double> read(File f, Converter<Var> varConverter) throws Exception {
		// try-with-resources closes the file reader on every exit.
		try (Reader r = new FileReader(f)) {
			return read(r, varConverter);
		}
	}
}
