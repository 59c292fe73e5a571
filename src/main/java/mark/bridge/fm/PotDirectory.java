/*
 * Chooses a reader or writer for a network of potentials (Pot) from the file name's suffix, then
 * loads or saves the network. Reading can optionally pass the loaded potentials through a
 * normalization over each potential's last variable before returning them. Writing opens a
 * PrintWriter on the path and gives the writer both the converter and the potentials. The format
 * sets differ: several suffixes are readable only, and ".txt" and ".xml" are writable only.
 */
package mark.bridge.fm;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import mark.bridge.javabayes.PrJavabayes;
import mark.bridge.jdom.PotReaderXml;
import mark.bridge.jdom.PotWriterXml;
import mark.bridge.samiam.PotReaderHugin;
import mark.bridge.samiam.PotReaderSmile;
import mark.bridge.samiam.PotReaderXmlbif;
import mark.core.math.Space;
import mark.inf.core.Converter;
import mark.inf.gate.GateReaderIscas85;
import mark.inf.gate.GateReaderIscas89;
import mark.reason.core.Var;
import mark.reason.flt.FltNormalizeLast;
import mark.reason.net.Pot;
import mark.reason.net.PotReader;
import mark.reason.net.PotReaderGate;
import mark.reason.net.PotReaderUai;
import mark.reason.net.PotWriter;
import mark.reason.net.PotWriterBif;
import mark.reason.net.PotWriterHugin;
import mark.reason.net.PotWriterText;
import mark.reason.net.PotWriterUai;
import mark.reason.net.PotWriterXdsl;

public class PotDirectory {

	/**
	 * Many formats are read-only here (".dne", ".dsc", ".dsl", ".erg", ".isc", ".scan",
	 * ".xmlnet" and others), because writerFromFilename rejects them.
	 */
	public static PotReader readerFromFilename(String filename) throws Exception {
		// The first matching suffix wins. "alarm.net" reaches the Hugin reader, while
		// "alarm.net.smile" does not end in ".net" and reaches the SMILE-backed Hugin reader
		// further down.
		if (filename.endsWith(".net") || filename.endsWith(".hugin"))
			return PotReaderHugin.INSTANCE;
		if (filename.endsWith(".xbif"))
			return PotReaderXmlbif.INSTANCE;
		if (filename.endsWith(".erg") || filename.endsWith(".ergo"))
			return PotReaderSmile.ERGO;
		if (filename.endsWith(".dne"))
			return PotReaderSmile.NETICA;
		if (filename.endsWith(".dsc"))
			return PotReaderSmile.INTERCHANGE;
		if (filename.endsWith(".dsl"))
			return PotReaderSmile.DSL;
		if (filename.endsWith(".net.smile") || filename.endsWith(".hugin.smile"))
			return PotReaderSmile.HUGIN;
		if (filename.endsWith(".net57") || filename.endsWith(".hugin57"))
			return PotReaderSmile.HUGIN57;
		if (filename.endsWith(".xdsl"))
			return PotReaderSmile.XDSL;
		if (filename.endsWith(".bif")) // Bayesian Interchange Format
			return PrJavabayes.INSTANCE;
		if (filename.endsWith(".xmlnet"))
			return PotReaderXml.INSTANCE;
		// Gate formats get a new PotReaderGate on every call, wrapping the matching circuit
		// reader, unlike the shared singletons returned above.
		if (filename.endsWith(".isc"))
			return new PotReaderGate(GateReaderIscas85.INSTANCE);
		if (filename.endsWith(".scan"))
			return new PotReaderGate(GateReaderIscas89.INSTANCE);
		if (filename.endsWith(".uai"))
			return PotReaderUai.INSTANCE;
		throw new Exception("Unrecognized extension in file : " + filename);
	}
	
	/**
	 * Output from ".txt" and ".xml" cannot be read back through readerFromFilename, which knows
	 * ".xmlnet" but not ".xml".
	 */
	public static PotWriter writerFromFilename(String filename) throws Exception {
		if (filename.endsWith(".net") || filename.endsWith(".hugin"))
			return PotWriterHugin.INSTANCE;
		if (filename.endsWith(".bif"))
			return PotWriterBif.INSTANCE;
		if (filename.endsWith(".txt"))
			return PotWriterText.INSTANCE;
		if (filename.endsWith(".uai"))
			return PotWriterUai.INSTANCE;
		if (filename.endsWith(".xdsl"))
			return PotWriterXdsl.WITH_GENIE_INFO;
		if (filename.endsWith(".xml"))
			return PotWriterXml.INSTANCE;
		throw new Exception("Unrecognized extension in file : " + filename);
	}
	
	public static ArrayList<Pot> readFromFile(String filename, boolean normalize) throws Exception {
		return readFromFile(readerFromFilename(filename), filename, normalize);
	}
	
	public static ArrayList<Pot> readFromFile(PotReader reader, String filename, boolean normalize) throws Exception {
		final ArrayList<Pot> rtn = reader.read(new File(filename));
		// When normalize is set, the list goes through normalizeLastVar in the NORMAL space, and
		// that result replaces the raw list; otherwise potentials come back exactly as read.
		if (normalize)
			return FltNormalizeLast.normalizeLastVar(Space.NORMAL, rtn, true);
		else
			return rtn;
	}
	
	public static void writeToFile(Converter<Var> converter, List<Pot> pots, String filename) throws Exception {
		writeToFile(writerFromFilename(filename), converter, pots, filename);
	}
	
	public static void writeToFile(PotWriter writer, Converter<Var> converter, List<Pot> pots, String filename) throws Exception {
		// Opening truncates any existing file, and the finally block closes it even if the writer
		// throws.
		PrintWriter out = new PrintWriter(filename);
		try {
			writer.write(converter, pots, out);
		} finally {
			out.close();
		}
	}
}
