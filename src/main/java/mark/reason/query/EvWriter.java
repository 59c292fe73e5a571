/*
 * Contract for printing a partial world, a map from variables to values, to a PrintWriter.
 */
package mark.reason.query;

import java.io.PrintWriter;
import java.util.Map;

import mark.reason.core.Var;

public interface EvWriter {
	public void write(Map<Var, Double> pw, PrintWriter printWriter) throws Exception;
}
