package mark.inf.cnf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import mark.core.io.Util;

/**
 *
 *	A simple representation of a CNF formula.
 *	The variable <code>fClauses</code> contains a list of arrays of integers,
 *	where the arrays are disjunctions, and the entire
 *	<code>fClauses</code> list is a conjunction of the disjunctions.
 *
 */
public class Cnf {
	
	/**
	 *	The number of (logic) variables in the CNF.
	 */
	public int fNumVars = -1;
	
	/**
	 *	The list of clauses.
	 */
	public int[][] fClauses = null;
	
	/**
	 * Prints the variable count, then one comma-joined clause per line. Throws if fClauses is
	 * still null.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("numVars="); buf.append(fNumVars); buf.append(Util.NEWLINE);
		for (int[] clause : fClauses) {
			buf.append(mark.core.text.Util.join(",", clause));
			buf.append(Util.NEWLINE);
		}
		
		return buf.toString();
	}
	
	/**
	 *	Computes a modified CNF with the given clauses added to the front and back.
	 *	@param front Clauses to prepend
	 *	@param back Clauses to append
	 *	@return A modified CNF formula
	 */
	public Cnf addClauses(ArrayList<int[]> front, ArrayList<int[]> back) {
		Cnf rv = new Cnf();
		rv.fNumVars = this.fNumVars;
		// A null front or back list counts as empty.
		rv.fClauses = new int[this.fClauses.length + (front==null ? 0 : front.size()) + (back==null ? 0 : back.size())][];
		
		int off = 0;
		if (front!=null) {
			for (int i = 0; i<front.size(); i++) {
				// Clause arrays are placed by reference, not copied, so the new formula shares
				// them with this one and with the given lists.
				rv.fClauses[off++] = front.get(i);
			}
		}
		
		System.arraycopy(this.fClauses, 0, rv.fClauses, off, this.fClauses.length); off += this.fClauses.length;
		
		if (back!=null) {
			for (int i = 0; i<back.size(); i++) {
				rv.fClauses[off++] = back.get(i);
			}
		}
		
		return rv;
	}
	
	/**
	 * Every literal in every clause is counted, including repeats within a clause.
	 */
	public int numOccurrencesOfLiterals() {
		int rv = 0;
		for (int i = 0; i<this.fClauses.length; i++) {
			rv += this.fClauses[i].length;
		}
		return rv;
	}
	
	public void sortLiteralsAndClauses() {
		// Literals are sorted first, so clauses are compared by their sorted literals.
		this.sortLiterals();
		Arrays.sort(this.fClauses, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				int[] lits1 = (int[])o1;
				int[] lits2 = (int[])o2;
				
				// Runs until both clauses are used up. A clause that is a prefix of another sorts
				// first, e.g. [1,2] before [1,2,3]. Equal clauses compare as 0.
				for (int i = 0; (i!=lits1.length)||(i!=lits2.length); i++) {
					if (i==lits1.length) {return -1;}
					if (i==lits2.length) {return 1;}
					
					if (lits1[i]<lits2[i]) {
						return -1;
					}
					else if (lits1[i]>lits2[i]) {
						return 1;
					}
				}
				
				return 0;
			}
		});
	}
	
	public void sortLiterals() {
		for (int i = 0; i<this.fClauses.length; i++) {
			Arrays.sort(this.fClauses[i]);
		}
	}
	
}
