/*
 * Prints a CNF in DIMACS text: optional preamble, date and literal-map comment lines, then the
 * problem line, then each clause as literals ending in 0.
 */
package mark.inf.cnf;

import java.io.PrintWriter;
import java.util.Date;

import mark.core.io.Util;
import mark.inf.core.LitMap;

public enum CnfWriterDimacs implements CnfWriter {
	
	INSTANCE;
	
	@Override
	public void write(Cnf cnf, boolean noDate, String preamble, String postamble, int numEclauses, LitMap litMap, double[] weights, PrintWriter out) throws Exception {
		
		if (preamble!=null) {
			out.println(preamble);
		}
		if (!noDate) {
			out.println("c CNF generated on "+new Date()+".");
		}
		if (litMap!=null) {
			out.println("c");
			litMap.writeLm(out);
		}
		
		String eclauseTxt;
		if (numEclauses>0) {eclauseTxt = "eclauses "+numEclauses+Util.NEWLINE;}
		else {eclauseTxt = "";}
		
		out.print(weights==null? "p cnf " : "p wcnf ");
		// With 3 clauses that are all exclusive, the header counts 4, and the extra clause 1 -1 is
		// printed with weight 0.0 when weighted.
		if (cnf.fClauses.length==numEclauses) {
			// when there are no rclauses, add a tautological clause
			out.println(cnf.fNumVars+" "+(cnf.fClauses.length+1));
			out.print(eclauseTxt);
			out.println(weights==null?"1 -1 0" : "0.0 1 -1 0");
		}
		else {
			out.println(cnf.fNumVars+" "+cnf.fClauses.length);
			out.print(eclauseTxt);
		}
		if (postamble!=null) {
			out.println(postamble);
		}
		
		for (int i = 0; i<cnf.fClauses.length; i++) {
			if (weights!=null) {
				// Weights are read by clause index, so the array needs at least one entry per
				// clause.
				out.print(weights[i]+" ");
			}
			for (int j = 0; j<cnf.fClauses[i].length; j++) {
				out.print(cnf.fClauses[i][j]);
				out.print(" ");
			}
			out.println("0");
		}
	}
	
}
