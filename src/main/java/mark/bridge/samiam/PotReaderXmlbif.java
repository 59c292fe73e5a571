/*
 * Parses XMLBIF with SamIam and converts the network's tables into mark/reason pots, with every
 * variable made discrete. Reader input is wrapped as an input stream rather than copied to a file.
 */
package mark.bridge.samiam;

import edu.ucla.belief.BeliefNetwork;
import edu.ucla.belief.io.xmlbif.XmlbifParser;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;

import mark.core.io.ReaderInputStream;
import mark.core.shell.CliObject;
import mark.reason.net.Pot;
import mark.reason.net.PotReader;

public enum PotReaderXmlbif implements PotReader, CliObject {
	INSTANCE;
	@Override public ArrayList<Pot> read(Reader r1) throws Exception {
		BeliefNetwork bn;
		try {
			bn = (new XmlbifParser()).
				beliefNetwork(new ReaderInputStream(r1), null);
			return Util.il1BnToReasonTables(
				new Converter1(bn, null, null), bn);
		} catch (Throwable e) {
			// Apart from OutOfMemoryError, which passes through, every parse or conversion failure
			// surfaces as one Exception carrying the cause; the File path below does the same.
			if (e instanceof OutOfMemoryError) throw (Error) e;
			throw new Exception("Error reading network!", e);
		}
	}
	@Override public ArrayList<Pot> read(File f1) throws Exception {
		BeliefNetwork bn;
		try {
			bn = (new XmlbifParser()).beliefNetwork(f1, null);
			return Util.il1BnToReasonTables(
				new Converter1(bn, null, null), bn);
		} catch (Throwable e) {
			if (e instanceof OutOfMemoryError) throw (Error) e;
			throw new Exception("Error reading network!", e);
		}
	}
}
