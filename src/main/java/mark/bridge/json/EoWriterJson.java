/*
 * Writes a variable order as a JSON-style object with one variables array of quoted names, one per
 * line, in list order.
 */
package mark.bridge.json;

import java.io.PrintWriter;
import java.util.List;

import mark.reason.core.Var;
import mark.reason.struct.EoWriter;

/** write a variable order as json. */
public enum EoWriterJson implements EoWriter {
	INSTANCE;
	@Override
	public void write(List<Var> io, PrintWriter writer) {
		writer.println("{");
		writer.println("  variables: [");
		{
			boolean isFirst = true;
			for (Var v : io) {
				// A comma is printed before each name except the first, so the array has no
				// trailing comma.
				if (isFirst) isFirst = false;
				else writer.println(",");
				writer.print("    \""+v.name()+"\"");
			}
			writer.println();
		}
		writer.println("  ]");
		writer.println("}");
	}
}
