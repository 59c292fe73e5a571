/*
 * Defines a potential over the scope's variables. Subclasses supply values through getCp, which
 * can be addressed by an instantiation map, an index array or a flat position, and they also
 * supply type, name and modeling parameters. This base class builds everything else from those
 * accessors: cloning, ordering, equivalence checks, zero/one tests and printing. The abstract
 * operations (combine, eliminate, shrink and others) each produce a Pot, and project and the
 * varargs combine are routed through them. Static helpers build name and size maps over lists of
 * pots.
 */
package mark.reason.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.math.Space;
import mark.core.math.Space.BinaryOp;
import mark.core.math.Space.EncodeOp;
import mark.core.util.Pair;
import mark.core.util.UtilMap;
import mark.inf.core.IteratorDual;
import mark.inf.core.MapPreToOrig;
import mark.reason.bn.BnUtil;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;

public abstract class Pot extends Scope {

	protected Pot(Scope scope) {
		super(scope);
	}

	protected Pot(Var... vararray) {
		super(vararray);
	}

	protected Pot(List<Var> collection) {
		super(collection);
	}

	public abstract Type type();

	public abstract String name();

	public abstract double getCp(Map<Var, Double> inst);

	public abstract double getCp(int[] e);

	public abstract double getCp(int position);

	public enum Type {
		TABLE, NOISYOR, NOISYMIN
	};

	public interface Callback {
		public double f(double p) throws Exception;
	}

	/**
	 * Works for any subclass because it reads only through getCp(int), giving one entry per
	 * position.
	 */
	public double[] parametersClone() {
		double cp[] = new double[numPositions()];
		for (int i = 0; i < cp.length; i++)
			cp[i] = getCp(i);
		return cp;
	}

	public abstract int numModelingParms();

	public abstract double nthModelingParm(int n);

	public double[] modelingParmsClone() {
		double p[] = new double[numModelingParms()];
		for (int i = 0; i < p.length; i++)
			p[i] = nthModelingParm(i);
		return p;
	}

	/**
	 * Orders by scope first, then type, then modeling parameter count, then modeling parameters
	 * index by index. The cast runs only once scopes compare equal, so a non-Pot Scope with an equal scope
	 * throws ClassCastException.
	 */
	public int compareToFully(Scope that) {
		int cpf = super.compareToFully(that);
		if (cpf != 0)
			return cpf;

		Pot thatp = (Pot) that;

		int cpt = type().compareTo(thatp.type());
		if (cpt != 0)
			return cpt;

		if (numModelingParms() < thatp.numModelingParms())
			return -1;
		if (numModelingParms() > thatp.numModelingParms())
			return 1;
		// Uses raw < and >, so a NaN parameter compares neither lower nor higher, and the loop
		// moves on to the next index.
		for (int i = 0; i < numModelingParms(); i++) {
			double thisp = nthModelingParm(i), thatpp = thatp.nthModelingParm(i);
			if (thisp < thatpp)
				return -1;
			if (thisp > thatpp)
				return 1;
		}

		return 0;
	}

	/**
	 * Computes a topological order of the variables, then lists the pots from the
	 * last-variable-to-pot map in that order.
	 */
	public static final ArrayList<Pot> sortTopological(List<Pot> pots) throws Exception {
		return UtilMap.valuesAsList(BnUtil.varTopologicalOrder(pots), BnUtil.lastVarToScopeMap(pots));
	}

	/**
	 * Stricter than samePotentialPossiblyDifferentOrders: variable lists must match in order, and
	 * parameters must match exactly with no tolerance.
	 */
	public boolean equivalent(Pot that) {
		if (type() != that.type())
			return false;
		if (!variables().equals(that.variables()))
			return false;
		if (numModelingParms() != that.numModelingParms())
			return false;
		for (int i = 0; i < numModelingParms(); i++)
			if (nthModelingParm(i) != that.nthModelingParm(i))
				return false;
		return true;
	}

	public boolean samePotentialPossiblyDifferentOrders(Pot that) {
		// For each position i of this pot, the dual iterator's next() gives the position j in that
		// which the loop compares with i. This lets the two variable orders differ, and values
		// need only be close.
		IteratorDual di = di(that, null);
		for (int i = 0; i < di.numInstantiations(); i++) {
			int j = di.next();
			if (!mark.core.math.Util.close(getCp(i), that.getCp(j)))
				return false;
		}
		return true;
	}

	public void assertSamePotentialPossiblyDifferentOrders(Pot that) throws Exception {
		IteratorDual di = di(that, null);
		for (int i = 0; i < di.numInstantiations(); i++) {
			int j = di.next();
			// Before throwing, prints both tables in name-sorted form so they line up. An Error is
			// thrown rather than an Exception, carrying the position and both values.
			if (!mark.core.math.Util.close(getCp(i), that.getCp(j))) {
				System.err.println(toCanonicalString());
				System.err.println("===================");
				System.err.println(that.toCanonicalString());
				throw new Error(i + " " + getCp(i) + " " + that.getCp(j));
			}
		}
	}

	/**
	 * Writes a header of tab-separated variable names, then one row per position of s. Each row's
	 * values are looked up with getCp(Map), so s may order the variables differently from this
	 * pot.
	 */
	private String toString(Scope s) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < s.variables().size(); i++) {
			Var x = s.variables().get(i);
			sb.append(x.name());
			sb.append(i == s.variables().size() - 1 ? mark.core.io.Util.NEWLINE : "\t");
		}

		for (int i = 0; i < s.numPositions(); i++) {
			// For all rows after the first one, we'll insert a newline.
			if (i > 0)
				sb.append(mark.core.io.Util.NEWLINE);

			Map<Var, Double> inst = s.mapInstantiation(i);
			for (int j = 0; j < s.variables().size(); j++) {
				Var x = s.variables().get(j);
				sb.append(x.domainElementToString(inst.get(x)) + "\t");
			}
			sb.append(CoreUtil.PROB_FORMAT.format(getCp(inst)));
		}
		return sb.toString();
	}

	public String toString() {
		return toString(this);
	}

	/**
	 * Sorting by name makes two pots that differ only in variable order print identically.
	 */
	public String toCanonicalString() {
		ArrayList<Var> variables = new ArrayList<Var>(variables());
		Collections.sort(variables, Var.NAME_COMPARATOR);
		return toString(new Scope(variables));
	}

	/**
	 * Returns the position of the single value that encodes one when every other value encodes
	 * zero. It returns -1 when there are two ones, any value that is neither, or no one at all.
	 * For example, [0,1,0] gives 1 and [1,1,0] gives -1.
	 */
	public int oneOne(EncodeOp op) throws Exception {
		int onePosition = -1;
		for (int i = 0; i < numPositions(); i++) {
			double cp = getCp(i);
			if (op.isOne(cp)) {
				if (onePosition != -1)
					return -1;
				onePosition = i;
				continue;
			}
			if (!op.isZero(cp))
				return -1;
		}
		return onePosition;
	}

	public boolean noZeros(EncodeOp op) throws Exception {
		for (int i = 0; i < numPositions(); i++)
			if (op.isZero(getCp(i)))
				return false;
		return true;
	}

	/**
	 * Treats ds consecutive positions, where ds is the last variable's domain size, as one row. A
	 * start that is not a multiple of ds returns allowMultiple without checking anything. For
	 * example, with ds=3, start=4 returns allowMultiple, while start=3 checks positions 3 to 5.
	 */
	public boolean rowInZeroSet(EncodeOp op, boolean allowMultiple, int start) throws Exception {
		int ds = lastVariable().domainSize();
		if (start % ds != 0)
			return allowMultiple;
		for (int i = 0; i < ds; i++)
			if (!op.isZero(getCp(start + i)))
				return false;
		return true;
	}

	/**
	 * A row qualifies only if exactly one value encodes one and the rest encode zero. Two ones, or
	 * any other value, fail.
	 */
	public boolean rowInOneSet(EncodeOp op, boolean allowMultiple, int start) throws Exception {
		int ds = lastVariable().domainSize();
		if (start % ds != 0)
			return allowMultiple;
		int onePosition = 0;
		for (int i = 0; i < ds; i++) {
			double p = getCp(start + i);
			if (op.isOne(p)) {
				onePosition++;
				continue;
			}
			if (op.isZero(p))
				continue;
			return false;
		}
		return onePosition == 1;
	}

	public boolean allRowsInOneSet(EncodeOp op) throws Exception {
		int ds = lastVariable().domainSize();
		// Steps by ds, so every start is a multiple of ds and the allowMultiple flag never takes
		// effect here.
		for (int i = 0; i < numPositions(); i += ds)
			if (!rowInOneSet(op, false, i))
				return false;
		return true;
	}

	public boolean allProbabilitiesZeroOrOne(EncodeOp op) throws Exception {
		for (int i = 0; i < numPositions(); i++) {
			double p = getCp(i);
			if (!op.isOne(p) && !op.isZero(p))
				return false;
		}
		return true;
	}

	/**
	 * Exact equality against position 0, so at least one position is required.
	 */
	public boolean uniform() {
		double cp = getCp(0);
		for (int i = 0; i < numPositions(); i++)
			if (getCp(i) != cp)
				return false;
		return true;
	}

	public boolean one(EncodeOp op) throws Exception {
		return op.isOne(getCp(0)) && uniform();
	}

	/**
	 * True when constant() is false yet every value lies within Util.close of position 0's value.
	 */
	public boolean constantInDisguise() {
		return !constant() && allNumbersClose();
	}

	public boolean allNumbersClose() {
		double cp0 = getCp(0);
		for (int i = 1; i < numPositions(); i++) {
			double cpi = getCp(i);
			if (!mark.core.math.Util.close(cpi, cp0))
				return false;
		}
		return true;
	}

	public abstract Pot normalizeLast(Space space, String name) throws Exception;

	public abstract Pot replaceVariables(Map<Var, Var> m);

	public abstract Pot reorderVariables(Scope t);

	public abstract Pot filter(Callback c) throws Exception;

	public abstract Pot assertEvidence(EncodeOp op, Map<Var, Double> evidence) throws Exception;

	public abstract Pot combine(BinaryOp op, List<Pot> pots) throws Exception;

	public Pot combine(BinaryOp op, Pot... pots) throws Exception {
		ArrayList<Pot> potsList = new ArrayList<Pot>();
		for (Pot p : pots)
			potsList.add(p);
		return combine(op, potsList);
	}

	public abstract Pot eliminate(BinaryOp op, Set<Var> variablesToEliminate) throws Exception;

	/**
	 * Eliminates every scope variable not in the target set; target variables outside the scope
	 * have no effect.
	 */
	public Pot project(BinaryOp op, Set<Var> variablesToProjectTo) throws Exception {
		HashSet<Var> variablesToEliminate = new HashSet<Var>(variables());
		variablesToEliminate.removeAll(variablesToProjectTo);
		return eliminate(op, variablesToEliminate);
	}

	public abstract Pot shrink(Map<Var, Double> e, MapPreToOrig<Pot> pre2orig) throws Exception;

	public Pot shrink(Map<Var, Double> e) throws Exception {
		return shrink(e, null);
	}

	public abstract Pair<Pot, int[]> combineAndEliminate(BinaryOp combineOp, BinaryOp eliminateOp, List<Pot> pots, Set<Var> toEliminate, boolean sortPotentials) throws Exception;

	/**
	 * Groups pots by their last variable, using the null key for pots without one, which are named
	 * "__constant__". A group with a single pot takes the variable's name. Larger groups are
	 * ordered by sortFully and get the index left-padded with '0' to six characters. For example,
	 * two pots ending in A become A000000 and A000001.
	 */
	public static HashMap<Pot, String> generatePotToNameMap(List<Pot> pots) throws Exception {
		HashMap<Pot, String> potToNameMap = new HashMap<Pot, String>();

		HashMap<Var, ArrayList<Pot>> lastVarToScopeSetMap = BnUtil.lastVarToScopeSetMap(pots);
		for (Var x : lastVarToScopeSetMap.keySet()) {
			String name = x == null ? "__constant__" : x.name();
			ArrayList<Pot> scope = lastVarToScopeSetMap.get(x);
			if (scope.size() == 1)
				potToNameMap.put(scope.get(0), name);
			else {
				ArrayList<Pot> fullyScope = sortFully(scope);
				for (int i = 0; i < fullyScope.size(); i++)
					potToNameMap.put(fullyScope.get(i), name + mark.core.text.Util.padLeft(Integer.toString(i), 6, '0'));
			}
		}
		return potToNameMap;
	}

	public static HashMap<String, Pot> nameToPotMap(List<Pot> pots) throws Exception {
		HashMap<String, Pot> nameToPotMap = new HashMap<String, Pot>();
		// Pots with a null name are skipped. If two pots share a name, the later one replaces the
		// earlier in the map.
		for (Pot p : pots)
			if (p.name() != null)
				nameToPotMap.put(p.name(), p);
		return nameToPotMap;
	}

	public static HashMap<Pot, Integer> potToNumPositionsMap(List<Pot> pots) {
		HashMap<Pot, Integer> potToNumPositionsMap = new HashMap<Pot, Integer>();
		for (Pot p : pots)
			potToNumPositionsMap.put(p, p.numPositions());
		return potToNumPositionsMap;
	}

	public static HashMap<Pot, String> potToNameMap(List<Pot> pots) throws Exception {
		HashMap<Pot, String> potToNameMap = new HashMap<Pot, String>();
		for (Pot p : pots)
			if (p.name() != null)
				potToNameMap.put(p, p.name());
		return potToNameMap;
	}

	/**
	 * Replaces variables scope by scope, keeping list order. The result is cast back to T without
	 * a runtime check.
	 */
	public static <T extends Scope> ArrayList<T> replaceVariables(List<T> scopes, Map<Var, Var> replacements, boolean ignored) throws Exception {
		ArrayList<T> newScopes = new ArrayList<T>();
		for (T s : scopes)
			newScopes.add((T) s.replaceVariables(replacements));
		return newScopes;
	}

	/**
	 * Throws on the first pot of a different type; an empty list passes.
	 */
	public static void CheckAllType(List<Pot> pots, Type type) throws Exception {
		for (Pot p : pots)
			if (p.type() != type)
				throw new Exception("All potentials must be of type " + type);
	}

}
