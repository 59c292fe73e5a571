/*
 * Contract for printing a CNF formula with optional header text, literal map and weights.
 */
package mark.inf.cnf;

import java.io.PrintWriter;

import mark.inf.core.LitMap;

public interface CnfWriter {
	
	public void write(Cnf cnf, boolean noDate, String preamble, String postamble, int numEclauses, LitMap dimacsMap, double[] weights, PrintWriter out) throws Exception;
	
}
