/*
 * Reads evidence from a SamIam instantiation file and turns it into mark/reason variable values.
 * Reader input is staged in a temporary file because the parse needs a File. On the File path,
 * InstantiationXmlizer fills a name-to-state map, which is copied into ID and state-name pairs for
 * EvReaderUtil.parseAssignment to resolve through the converter.
 */
package mark.bridge.samiam;

import edu.ucla.belief.io.InstantiationXmlizer;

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

public enum EvReaderInst implements EvReader {
	INSTANCE;

	@Override public HashMap<Var, Double> read(Reader r1, 
		Converter<Var> conv1) throws Exception {
		// Reader input is written to a temporary file as UTF-8 and passed to the File overload.
		// This method deletes that file when done.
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
	@Override public HashMap<Var, Double> read(File f1, Converter<Var> conv1)
	throws Exception {
		HashMap<String, Object> n2S = 
			new HashMap<String, Object>();
		Map<String, String> s2S = new HashMap<String, String>();
		InstantiationXmlizer ix1 = new InstantiationXmlizer();
		// loadMap fills s2S with variable name to state name entries; s2S is the only map read
		// afterwards.
		ix1.loadMap(s2S, n2S, f1);
		ArrayList<Pair<String, String>> l1 = 
			new ArrayList<Pair<String, String>>();
		for(Map.Entry<String, String> x1 : s2S.entrySet()) {
			l1.add(new Pair<String, String>(x1.getKey(), x1.getValue()));
		}
		return EvReaderUtil.parseAssignment(l1, conv1); 
	}
}
