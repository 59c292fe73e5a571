/*
 * Picks a reader or writer for variable orderings from a file name's suffix and uses it to load or
 * save a list of Var. The one-argument helpers choose the format by suffix and delegate to
 * overloads that take an explicit reader or writer, so a caller can skip the suffix check. Reading
 * passes the File and converter straight to the reader. Writing opens a PrintWriter on the path
 * and hands it to the writer.
 */
package mark.bridge.fm;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import mark.bridge.json.EoReaderJson;
import mark.bridge.json.EoWriterJson;
import mark.bridge.json.EoWriterJsonPartition;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.struct.EoReader;
import mark.reason.struct.EoReaderSimple;
import mark.reason.struct.EoWriter;
import mark.reason.struct.EoWriterSimple;

public class EoDirectory {

	/**
	 * Only the suffix matters, tested with endsWith: "run.eo" gets the simple reader and
	 * "run.json" the JSON reader. Anything else throws, including ".settings".
	 */
	public static EoReader readerFromFilename(String filename) throws Exception {
		if (filename.endsWith(".eo"))
			return EoReaderSimple.INSTANCE;
		if (filename.endsWith(".json"))
			return EoReaderJson.INSTANCE;
		throw new Exception("Unrecognized extension in file : " + filename);
	}
	
	public static EoWriter writerFromFilename(String filename) throws Exception {
		if (filename.endsWith(".eo"))
			return EoWriterSimple.INSTANCE;
		if (filename.endsWith(".json"))
			return EoWriterJson.INSTANCE;
		// ".settings" can be written in the partitioned JSON form, but readerFromFilename cannot
		// read it back.
		if (filename.endsWith(".settings"))
			return EoWriterJsonPartition.INSTANCE;
		throw new Exception("Unrecognized extension in file : " + filename);
	}
	
	public static ArrayList<Var> readFromFile(String filename, Converter<Var> converter, boolean fastMode) throws Exception {
		return readFromFile(readerFromFilename(filename), filename, converter, fastMode);
	}
	
	public static ArrayList<Var> readFromFile(EoReader reader, String filename, Converter<Var> converter, boolean fastMode) throws Exception {
		return reader.read(new File(filename), converter, fastMode);
	}
	
	public static void writeToFile(List<Var> eo, String filename) throws Exception {
		writeToFile(writerFromFilename(filename), eo, filename);
	}
	
	public static void writeToFile(EoWriter writer,List<Var> eo, String filename) throws Exception {
		// PrintWriter(String) creates or truncates the file before writing starts, so a failing
		// writer leaves a partial or empty file; the finally block closes it either way.
		PrintWriter out = new PrintWriter(filename);
		try {
			writer.write(eo, out);
		} finally {
			out.close();
		}
	}
}
