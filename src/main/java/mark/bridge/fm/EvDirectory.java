/*
 * Picks an evidence reader or writer from a file name's suffix and uses it to load or save
 * evidence, a map from Var to Double. The one-argument helpers resolve the format and delegate to
 * overloads that take an explicit reader or writer. Reading hands the File and converter to the
 * reader; writing opens a PrintWriter on the path and passes it to the writer.
 */
package mark.bridge.fm;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

import mark.bridge.json.EvReaderJson;
import mark.bridge.json.EvWriterJson;
import mark.bridge.samiam.ErXmlbif;
import mark.bridge.samiam.EvReaderInst;
import mark.bridge.samiam.EvWriterInst;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.query.EvReader;
import mark.reason.query.EvReaderSimple;
import mark.reason.query.EvReaderUai08;
import mark.reason.query.EvWriter;
import mark.reason.query.EvWriterSimple;

public class EvDirectory {

	/**
	 * Suffixes are tried in order with endsWith. "case.uai.evid" does not end in ".ev", since its
	 * last characters are "vid", so it falls through to the UAI reader.
	 */
	public static EvReader readerFromFilename(String filename) throws Exception {
		if (filename.endsWith(".inst"))
			return EvReaderInst.INSTANCE;
		if (filename.endsWith(".xbif"))
			return ErXmlbif.INSTANCE;
		if (filename.endsWith(".json"))
			return EvReaderJson.INSTANCE;
		if (filename.endsWith(".ev"))
			return EvReaderSimple.INSTANCE;
		if (filename.endsWith(".uai.evid"))
			return EvReaderUai08.INSTANCE;
		throw new Exception("Unrecognized extension in file : " + filename);
	}
	
	/**
	 * ".xbif" and ".uai.evid" evidence can be read but not written, because this method has no
	 * case for them and throws.
	 */
	public static EvWriter writerFromFilename(String filename) throws Exception {
		if (filename.endsWith(".inst"))
			return EvWriterInst.INSTANCE;
		if (filename.endsWith(".json"))
			return EvWriterJson.INSTANCE;
		if (filename.endsWith(".ev"))
			return EvWriterSimple.INSTANCE;
		throw new Exception("Unrecognized extension in file : " + filename);
	}
	
	public static HashMap<Var,Double> readFromFile(String filename, Converter<Var> converter) throws Exception {
		return readFromFile(readerFromFilename(filename), filename, converter);
	}
	
	public static HashMap<Var,Double> readFromFile(EvReader reader, String filename, Converter<Var> converter) throws Exception {
		return reader.read(new File(filename), converter);
	}
	
	public static void writeToFile(HashMap<Var,Double> ev, String filename) throws Exception {
		writeToFile(writerFromFilename(filename), ev, filename);
	}
	
	public static void writeToFile(EvWriter writer, HashMap<Var,Double> ev, String filename) throws Exception {
		// The file is created or truncated as soon as the PrintWriter opens. Closing in finally
		// releases it even if the writer throws.
		PrintWriter out = new PrintWriter(filename);
		try {
			writer.write(ev, out);
		} finally {
			out.close();
		}
	}
}
