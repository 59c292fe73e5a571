/*
 * Reads a Hugin network from text with SamIam and converts its tables into mark/reason pots, with
 * every variable made discrete.
 */
package mark.bridge.samiam;

import edu.ucla.belief.BeliefNetwork;
import edu.ucla.belief.io.NetworkIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;

import mark.core.shell.CliObject;
import mark.reason.net.Pot;
import mark.reason.net.PotReader;

public enum PotReaderHugin implements PotReader, CliObject {	
	INSTANCE;
	@Override public ArrayList<Pot> read(Reader r1) throws Exception {
		BeliefNetwork bn;
		try {
			bn = NetworkIO.readHuginNet(r1);
			return Util.il1BnToReasonTables(new Converter1(bn, null, null), bn);
		} catch (Throwable e) {
			// OutOfMemoryError is rethrown as is. Any other Throwable, errors included, becomes an
			// Exception with the cause attached.
			if (e instanceof OutOfMemoryError) throw (Error) e;
			throw new Exception("Error reading network!", e);
		}
	}
	@Override public ArrayList<Pot> read(File f1) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(f1));
		try {
			return read(br);
		} finally {
			// Closed in finally so the file handle is released even when parsing fails.
			br.close();
		}
	}
}
