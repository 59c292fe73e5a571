/*
 * Writes a mark/reason instantiation in SamIam's instantiation file format by saving it through
 * InstantiationXmlizer to a temporary file and copying that file's text to the given writer.
 */
package mark.bridge.samiam;

import edu.ucla.belief.io.InstantiationXmlizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Map;

import mark.core.shell.CliObject;
import mark.reason.core.Var;
import mark.reason.query.EvWriter;

public enum EvWriterInst implements EvWriter, CliObject {
	INSTANCE;

	@Override public void write(Map<Var, Double> inst1, PrintWriter pw1) throws Exception {
		// A fresh converter is built from the instantiation's own variables, so the written names
		// and state strings come from each Var.
		Converter1 conv1 = new Converter1(inst1.keySet());
		File f1 = File.createTempFile("InstEw", ".inst");
		String f1Name = f1.getAbsolutePath();
		new InstantiationXmlizer().save(
			conv1.il1Instantiation(inst1), null, new File(f1Name));
		BufferedReader br1 = 
			new BufferedReader(new FileReader(f1Name));
		pw1.print(mark.core.io.Util.stringFromReader(br1));
		try {
			// The file is deleted only after its text has been printed. A deletion failure is
			// printed to standard error and does not fail the write.
			mark.core.io.Util.deleteIfExists(f1Name);
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}
}
