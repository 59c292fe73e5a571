/*
 * Stand-in for the outside inference library (not available here), written from the way the
 * project's code calls it. Only the members the project uses, and the few the stand-in needs
 * itself.
 */
package il2.model;

import java.util.Arrays;
import java.util.List;

import il2.util.IntMap;
import il2.util.IntSet;

/**
 * A table over a set of variables. The values are laid out with the FIRST (smallest) variable of
 * vars() varying fastest.
 */
public class Table {
	private final Domain fDomain;
	private final IntSet fVars;
	private final double[] fValues;

	/** A table of zeros. */
	public Table(Domain domain, IntSet vars) {
		fDomain = domain;
		fVars = vars;
		int n = 1;
		for (int k = 0; k < vars.size(); ++k) n *= domain.size(vars.get(k));
		fValues = new double[n];
	}
	/** A table over no variables holding value. */
	public static Table constantTable(Domain domain, double value) {
		Table t = new Table(domain, new IntSet(new int[0]));
		t.fValues[0] = value;
		return t;
	}
	public Domain domain() {return fDomain;}
	public IntSet vars() {return fVars;}
	/** The live array of values. */
	public double[] values() {return fValues;}

	public static Table multiplyAll(List<Table> tables) {
		IntSet all = new IntSet(new int[0]);
		for (Table t : tables) all = all.union(t.fVars);
		Table result = new Table(tables.get(0).fDomain, all);
		result.fill(tables.toArray(new Table[0]), false);
		return result;
	}
	/** Sums the given variables out. */
	public Table forget(IntSet vars) {
		Table result = new Table(fDomain, fVars.minus(vars));
		result.fill(new Table[] {this}, false);
		return result;
	}
	/** Keeps the entries that agree with the evidence, dropping the evidence variables. */
	public Table shrink(IntMap evidence) {
		Table[] ts = new Table[1 + evidence.size()];
		ts[0] = this;
		for (int k = 0; k < evidence.size(); ++k) {
			int v = evidence.keys().get(k);
			ts[k + 1] = new Table(fDomain, new IntSet(new int[] {v}));
			ts[k + 1].fValues[evidence.get(v)] = 1;
		}
		Table result = new Table(fDomain, fVars.minus(evidence.keys()));
		result.fill(ts, false);
		return result;
	}
	/** Overwrites this table with the product of the tables, summed onto this table's variables. */
	public void multiplyAndProjectInto(Table[] tables) {fill(tables, false);}
	/** The same with maximization in place of summation. */
	public void multiplyAndMaximizeInto(Table[] tables) {fill(tables, true);}

	/**
	 * Walks every instantiation of all variables involved, the first fastest, keeping each
	 * table's position by strides, and sums (or maximizes) the products into this table.
	 */
	private void fill(Table[] tables, boolean max) {
		IntSet all = fVars;
		for (Table t : tables) all = all.union(t.fVars);
		int n = all.size(), m = tables.length;
		int[][] stride = new int[m + 1][];
		for (int k = 0; k <= m; ++k) stride[k] = strides(k < m ? tables[k] : this, all);
		int[] index = new int[m + 1], digit = new int[n];
		Arrays.fill(fValues, max ? Double.NEGATIVE_INFINITY : 0);
		while (true) {
			double p = 1;
			for (int k = 0; k < m; ++k) p *= tables[k].fValues[index[k]];
			fValues[index[m]] = max ? Math.max(fValues[index[m]], p) : fValues[index[m]] + p;
			int u = 0;
			for (; u < n; ++u) {
				int size = fDomain.size(all.get(u));
				for (int k = 0; k <= m; ++k) index[k] += stride[k][u];
				if (++digit[u] < size) break;
				for (int k = 0; k <= m; ++k) index[k] -= size * stride[k][u];
				digit[u] = 0;
			}
			if (u == n) break;
		}
	}
	/** For each variable of all, its stride in t (0 when t does not have it). */
	private static int[] strides(Table t, IntSet all) {
		int[] s = new int[all.size()];
		int step = 1;
		for (int k = 0; k < t.fVars.size(); ++k) {
			s[all.indexOf(t.fVars.get(k))] = step;
			step *= t.fDomain.size(t.fVars.get(k));
		}
		return s;
	}
	@Override public String toString() {return fVars + "=" + Arrays.toString(fValues);}
}
