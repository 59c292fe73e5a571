/*
 * Writes a variable order under the variable_ordered_partition key that CompilerSettings reads,
 * putting each variable in its own one-element array in list order.
 */
package mark.bridge.json;

import java.io.PrintWriter;
import java.util.List;

import mark.reason.core.Var;
import mark.reason.struct.EoWriter;

/** write a variable order as json, one singleton set per variable. */
public enum EoWriterJsonPartition implements EoWriter {
	INSTANCE;
	@Override
	public void write(List<Var> io, PrintWriter writer) {
		writer.println("{");
		writer.println("  variable_ordered_partition: [");
		{
			boolean isFirst = true;
			for (Var v : io) {
				if (isFirst) isFirst = false;
				else writer.println(",");
				// Each name gets its own bracketed array, so a block holds exactly one variable.
				writer.print("    [\""+v.name()+"\"]");
			}
			writer.println();
		}
		writer.println("  ]");
		writer.println("}");
	}
}
