/*
 * Writes evidence as a JSON-style evidence array with one var and val object per line, sorted by
 * variable name so the output does not depend on map order.
 */
package mark.bridge.json;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import mark.reason.core.Var;
import mark.reason.query.EvWriter;

/** write evidence as json. */
public enum EvWriterJson implements EvWriter {
	INSTANCE;
	@Override
	public void write(Map<Var,Double> ev, PrintWriter writer) throws Exception {
		{
			ArrayList<Var> all = new ArrayList<Var>(ev.keySet());
			Collections.sort(all,Var.NAME_COMPARATOR);
			writer.println("{");
			writer.println("  evidence: [");
			{
				boolean isFirst = true;
				for (Var v : all) {
					if (isFirst) isFirst = false;
					else writer.println(",");
					final double val = ev.get(v);
					// The numeric value is written as the variable's domain element string, the
					// name form that EvReaderJson parses back.
					writer.println("{ var: \""+v.name()+"\", val: \""+v.domainElementToString(val)+"\" }");
				}
				writer.println();
			}
			writer.println("  ]");
			writer.println("}");
		}
	}
}
