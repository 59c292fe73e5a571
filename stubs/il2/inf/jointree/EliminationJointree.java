/*
 * Stand-in for the outside inference library (not available here), written from the way the
 * project's code calls it. Only the members the project uses, and the few the stand-in needs
 * itself.
 */
package il2.inf.jointree;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import il2.model.Domain;
import il2.model.Table;
import il2.util.IntList;
import il2.util.IntMap;
import il2.util.IntSet;

/**
 * A jointree built by eliminating the variables in the given order (those missing from it go
 * last): eliminating the i-th variable makes cluster i, the union of the tables and messages that
 * mention it, and its message, cluster i less that variable, goes to the cluster that takes it up
 * later. Clusters whose message is empty hang from the last cluster, the root. Each table sits in
 * the cluster that first takes it up, and the evidence indicator of a variable in the cluster
 * that eliminates it. Messages are passed inward and then outward once per evidence, with sums
 * for UnindexedSSAlgorithm and maxima for UnindexedMaxSSAlgorithm.
 */
public abstract class EliminationJointree {
	private final boolean fMax;
	private final Domain fDomain;
	private final int[] fOrder;
	private final int[] fHome;
	private final IntSet[] fClusters;
	private final IntSet[] fSeparators;
	private final List<List<Integer>> fChildren = new ArrayList<List<Integer>>();
	private final List<List<Table>> fTables = new ArrayList<List<Table>>();
	private IntMap fEvidence = new IntMap(new int[0], new int[0]);
	private Table[] fUp;
	private Table[] fDown;

	protected EliminationJointree(Table[] tables, IntList order, boolean max) {
		fMax = max;
		fDomain = tables[0].domain();
		fHome = new int[fDomain.numVariables()];
		Arrays.fill(fHome, -1);
		List<Integer> full = new ArrayList<Integer>();
		for (int k = 0; k < order.size(); ++k) addVariable(full, order.get(k));
		for (Table t : tables)
			for (int k = 0; k < t.vars().size(); ++k) addVariable(full, t.vars().get(k));
		int n = full.size();
		fOrder = new int[n];
		fClusters = new IntSet[n];
		fSeparators = new IntSet[n];
		// What is not yet taken up: a table (from == -1) or the message of cluster from.
		List<IntSet> poolVars = new ArrayList<IntSet>();
		List<Table> poolTable = new ArrayList<Table>();
		List<Integer> poolFrom = new ArrayList<Integer>();
		for (Table t : tables) {
			poolVars.add(t.vars());
			poolTable.add(t);
			poolFrom.add(-1);
		}
		for (int i = 0; i < n; ++i) {
			int v = full.get(i);
			fOrder[i] = v;
			fHome[v] = i;
			fTables.add(new ArrayList<Table>());
			fChildren.add(new ArrayList<Integer>());
			IntSet cluster = new IntSet(new int[] {v});
			for (int k = poolVars.size() - 1; k >= 0; --k) {
				if (!poolVars.get(k).contains(v)) continue;
				cluster = cluster.union(poolVars.get(k));
				take(i, poolTable.remove(k), poolFrom.remove(k));
				poolVars.remove(k);
			}
			fClusters[i] = cluster;
			fSeparators[i] = cluster.minus(new IntSet(new int[] {v}));
			poolVars.add(fSeparators[i]);
			poolTable.add(null);
			poolFrom.add(i);
		}
		// Left: tables over no variable and the empty messages of the clusters that end a tree.
		for (int k = 0; k < poolVars.size(); ++k)
			if (poolFrom.get(k) != n - 1) take(n - 1, poolTable.get(k), poolFrom.get(k));
	}
	private static void addVariable(List<Integer> full, int v) {
		if (!full.contains(v)) full.add(v);
	}
	private void take(int cluster, Table t, int from) {
		if (from < 0) {
			fTables.get(cluster).add(t);
		} else {
			fChildren.get(cluster).add(from);
		}
	}

	public void setEvidence(IntMap evidence) {
		fEvidence = evidence;
		fUp = null;
		fDown = null;
	}
	/** Pr(e), or the MPE value under max. */
	public double prEvidence() {
		return project(factors(root(), -1, -1), new IntSet(new int[0])).values()[0];
	}
	/** Pr(var=x, e) for each x, or the largest value of an instantiation with var=x and e. */
	public Table varJoint(int var) {
		return project(factors(home(var), -1, -1), new IntSet(new int[] {var}));
	}
	/** varJoint divided by prEvidence. */
	public Table varConditional(int var) {
		Table t = varJoint(var);
		double pr = prEvidence();
		for (int k = 0; k < t.values().length; ++k) t.values()[k] /= pr;
		return t;
	}
	/** As varJoint, with the evidence on var itself left out. */
	public Table varPartial(int var) {
		return project(factors(home(var), -1, var), new IntSet(new int[] {var}));
	}

	private int root() {return fOrder.length - 1;}
	private int home(int var) {
		if (var < 0 || var >= fHome.length || fHome[var] < 0)
			throw new IllegalArgumentException("Variable " + var + " is not in the jointree");
		return fHome[var];
	}
	/**
	 * The factors of cluster i: its tables, its variable's evidence indicator (unless that
	 * variable is skipVar), the messages of its children but skipChild, and its parent's message.
	 */
	private List<Table> factors(int i, int skipChild, int skipVar) {
		if (fUp == null) propagate();
		List<Table> fs = new ArrayList<Table>(fTables.get(i));
		int v = fOrder[i];
		if (v != skipVar && fEvidence.get(v) >= 0) {
			Table indicator = new Table(fDomain, new IntSet(new int[] {v}));
			indicator.values()[fEvidence.get(v)] = 1;
			fs.add(indicator);
		}
		for (int c : fChildren.get(i))
			if (c != skipChild) fs.add(fUp[c]);
		if (fDown[i] != null) fs.add(fDown[i]);
		return fs;
	}
	private void propagate() {
		int n = fOrder.length;
		fUp = new Table[n];
		fDown = new Table[n];
		// A parent comes after its children in the order, so one pass each way suffices.
		for (int i = 0; i < n - 1; ++i)
			fUp[i] = project(factors(i, -1, -1), fSeparators[i]);
		for (int i = n - 1; i >= 0; --i)
			for (int c : fChildren.get(i))
				fDown[c] = project(factors(i, c, -1), fSeparators[c]);
	}
	private Table project(List<Table> factors, IntSet vars) {
		Table t = new Table(fDomain, vars);
		if (fMax)
			t.multiplyAndMaximizeInto(factors.toArray(new Table[0]));
		else
			t.multiplyAndProjectInto(factors.toArray(new Table[0]));
		return t;
	}

	/** One entry per cluster. */
	public Stats getClusterStats() {return new Stats(fDomain, List.of(fClusters));}
	/** One entry per edge of the tree. */
	public Stats getSeparatorStats() {
		return new Stats(fDomain, List.of(fSeparators).subList(0, fSeparators.length - 1));
	}
	/**
	 * {nodes, edges} of the circuit that one inward pass evaluates: a product node per cluster
	 * entry, whose children are its tables, its variable's indicator and its children's messages,
	 * and a sum (or max) node per message entry, plus one at the root, fed by the cluster entries.
	 */
	public double[] acStats() {
		double nodes = 1, edges = 0;
		for (int i = 0; i < fOrder.length; ++i) {
			double entries = entries(fDomain, fClusters[i]);
			nodes += entries + (i < fOrder.length - 1 ? entries(fDomain, fSeparators[i]) : 0);
			edges += entries * (fTables.get(i).size() + 1 + fChildren.get(i).size() + 1);
		}
		return new double[] {nodes, edges};
	}
	private static double entries(Domain d, IntSet vars) {
		double n = 1;
		for (int k = 0; k < vars.size(); ++k) n *= d.size(vars.get(k));
		return n;
	}

	/** Sizes of a list of variable sets. */
	public static final class Stats {
		private double fNormalizedMax;
		private BigInteger fTotal = BigInteger.ZERO;

		Stats(Domain d, List<IntSet> sets) {
			for (IntSet s : sets) {
				BigInteger entries = BigInteger.ONE;
				double log2 = 0;
				for (int k = 0; k < s.size(); ++k) {
					entries = entries.multiply(BigInteger.valueOf(d.size(s.get(k))));
					log2 += Math.log(d.size(s.get(k))) / Math.log(2);
				}
				fNormalizedMax = Math.max(fNormalizedMax, log2);
				fTotal = fTotal.add(entries);
			}
		}
		/** log2 of the entries of the largest set (0 when there is none). */
		public double getNormalizedMax() {return fNormalizedMax;}
		/** The entries of all sets together. */
		public BigInteger getTotal() {return fTotal;}
	}
}
