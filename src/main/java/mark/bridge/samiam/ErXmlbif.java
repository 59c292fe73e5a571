/*
 * Reads evidence for mark/reason variables from an XMLBIF document by parsing it as a SamIam
 * belief network and taking the evidence recorded in that network. Reader input reaches the
 * File-based parser through a temporary file. The File path turns each observed variable into an
 * ID and state-name pair, and EvReaderUtil.parseAssignment resolves those pairs through the given
 * converter.
 */
package mark.bridge.samiam;

import edu.ucla.belief.BeliefNetwork;
import edu.ucla.belief.FiniteVariable;
import edu.ucla.belief.io.xmlbif.XmlbifParser;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mark.core.util.Pair;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.query.EvReader;
import mark.reason.query.EvReaderUtil;

public enum ErXmlbif implements EvReader {
	INSTANCE;

	@Override public HashMap<Var, Double> read(
		Reader r1, Converter<Var> conv1) throws Exception {
		// Reader input is written to a temporary file as UTF-8 and passed to the File overload.
		// This method deletes that file once the File overload returns.
		java.nio.file.Path p1 = 
			java.nio.file.Files.createTempFile(null, null);
		try {
			byte[] byteArray = mark.core.io.Util.stringFromReader(r1).getBytes(java.nio.charset.StandardCharsets.UTF_8);
			java.nio.file.Files.write(p1, byteArray);
			return read(p1.toFile(), conv1);
		} finally {
			java.nio.file.Files.deleteIfExists(p1);
		}
	}
	/**
	 * The whole network is parsed, but only its evidence is used. Each state object is converted
	 * to text with toString before lookup.
	 */
	@Override public HashMap<Var, Double> read(File f1, Converter<Var> conv1)
	throws Exception {
		XmlbifParser px1 = new XmlbifParser();
		BeliefNetwork bn = px1.beliefNetwork(f1, null);
		Map<FiniteVariable, Object> ev = 
			bn.getEvidenceController().evidence();
		ArrayList<Pair<String, String>> l1 = 
			new ArrayList<Pair<String, String>>();
		for(Map.Entry<FiniteVariable, Object> x1 : ev.entrySet()) {
			l1.add(new Pair<String, String>(x1.getKey().getID(), 
				x1.getValue().toString()));
		}
		return EvReaderUtil.parseAssignment(l1, conv1); 
	}
}
