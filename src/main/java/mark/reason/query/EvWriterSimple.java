/*
 * Writes evidence as alternating name and value lines ending in a "." line, the form that
 * EvReaderSimple parses.
 */
package mark.reason.query;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import mark.core.shell.CliObject;
import mark.reason.core.Var;

public enum EvWriterSimple implements EvWriter, CliObject {
	INSTANCE;

	@Override
	public void write(Map<Var, Double> pw, PrintWriter printWriter) throws Exception {
		ArrayList<Var> order = new ArrayList<Var>(pw.keySet());
		// Sorting by name makes the output the same for equal maps, whatever the map's iteration
		// order.
		Collections.sort(order, Var.NAME_COMPARATOR);
		for (Var var : order) {
			printWriter.println(var.name());
			printWriter.println(var.domainElementToString(pw.get(var)));
		}
		printWriter.println(".");
	}
}
