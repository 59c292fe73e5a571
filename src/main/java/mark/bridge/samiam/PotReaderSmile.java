/*
 * Each constant reads one network format through SamIam's SMILE loader and converts the network
 * into mark/reason pots, with every variable made discrete. Reader input is first saved to a
 * temporary file named with the constant's extension, because the loader takes a File.
 */
package mark.bridge.samiam;

import edu.ucla.belief.BeliefNetwork;
import edu.ucla.belief.io.FileType;
import edu.ucla.belief.io.NetworkIO;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;

import mark.core.shell.CliObject;
import mark.reason.net.Pot;
import mark.reason.net.PotReader;

public enum PotReaderSmile implements PotReader, CliObject {
	ERGO(FileType.ERGO, ".erg"),	
	NETICA(FileType.NETICA, ".dne"),
	INTERCHANGE(FileType.INTERCHANGE, ".dsc"), 
	DSL(FileType.DSL, ".dsl"),
	HUGIN(FileType.HUGIN, ".hugin"), 
	HUGIN57(FileType.HUGIN57, ".net"),
	XDSL(FileType.XDSL, ".xdsl");
	
	private PotReaderSmile(FileType fType, String ext) {
		fFileType = fType;
		fExtension = ext;
	}
	
	@Override public ArrayList<Pot> read(Reader r1) throws Exception {
		File tmpFile1 = File.createTempFile("SmileBnParser", fExtension);
		String f1Name = tmpFile1.getAbsolutePath();
		try {
			mark.core.io.Util.stringToFile(mark.core.io.Util.stringFromReader(r1), f1Name);
			return read(new File(f1Name));
		} finally {
			// Runs on success and on failure, so the temporary copy is removed either way.
			mark.core.io.Util.deleteWarningIfExists(f1Name);
		}
	}
	@Override public ArrayList<Pot> read(File f1) throws Exception {
		BeliefNetwork bn = NetworkIO.readSMILE(f1, fFileType);
		// A null or empty network counts as a failed read, so an empty input raises an error
		// instead of returning no pots.
		if (bn == null || bn.size() == 0)
			throw new Exception("Could not read network!"); 
		return Util.il1BnToReasonTables(
			new Converter1(bn, null, null), bn);
	}
	private FileType fFileType;
	private String fExtension;
}
