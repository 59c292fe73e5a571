/*
 * Singleton factory that builds every kind of potential as a PotTable. Generated arrays are passed
 * with true and caller-supplied arrays with false. Deterministic tables walk the scope with
 * IteratorSingle. Its k array holds the current instantiation, and its last entry is the scope's
 * last variable. Each position then gets op.one() or op.zero() by a rule on k.
 */
package mark.reason.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mark.core.math.Space.EncodeOp;
import mark.core.shell.CliObject;
import mark.core.util.Singleton;
import mark.inf.core.IteratorSingle;
import mark.inf.gate.Gate;
import mark.inf.gate.GateHealth;
import mark.inf.gate.GateType;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;

public class PotFactTable implements PotFact, Singleton, CliObject {

	private PotFactTable() {
	}

	public static PotFactTable INSTANCE = new PotFactTable();

	public String toString() {
		return "Tab";
	}

	@Override
	public PotTable gen(String name, double p) {
		// A constant potential over an empty scope holds exactly one value.
		return new PotTable(name, new double[] { p }, true, new Scope());
	}

	@Override
	public PotTable gen(String name, Pot original) {
		return new PotTable(name, original.parametersClone(), true, original);
	}

	@Override
	public PotTable gen(String name, double[] cp, Scope scope) {
		return new PotTable(name, cp, false, scope);
	}

	@Override
	public PotTable gen(String name, double[] cp, Var... x) {
		return new PotTable(name, cp, false, new Scope(x));
	}

	@Override
	public PotTable gen(String name, double[] cp, List<Var> x) {
		return new PotTable(name, cp, false, new Scope(x));
	}

	@Override
	public PotTable genUniform(EncodeOp op, String name, Var... x) throws Exception {
		Scope scope = new Scope(x);
		return new PotTable(name, CoreUtil.uniformParameters(op, scope), true, scope);
	}

	@Override
	public PotTable genIndicator(EncodeOp op, String name, Var x) throws Exception {
		// Without a chosen value, every domain value encodes one, so no value is ruled out.
		double[] cp = new double[x.domainSize()];
		Arrays.fill(cp, op.one());
		return new PotTable(name, cp, true, new Scope(x));
	}

	@Override
	public PotTable genIndicator(EncodeOp op, String name, Var x, int d) throws Exception {
		Scope scope = new Scope(x);
		return new PotTable(name, CoreUtil.evidenceParameters(op, x, d), true, scope);
	}

	public PotTable genHealth(EncodeOp op, String name, Var x, GateHealth h) throws Exception {
		double[] cp = new double[x.domainSize()];
		// The healthy value gets 0.9999, and the remaining 0.0001 is split evenly over the other
		// values. For example, a domain of 3 gives 0.00005 to each of the two others.
		Arrays.fill(cp, op.encode(0.0001 / (x.domainSize() - 1)));
		cp[h.healthyIndex()] = op.encode(0.9999);
		return new PotTable(name, cp, true, new Scope(x));
	}

	@Override
	public PotTable genGate(EncodeOp op, String name, GateType gt, Var y, Var... X) throws Exception {
		return genGate(op, name, gt, GateHealth.ALWAYS_HEALTHY, y, null, X);
	}

	@Override
	public PotTable genGate(EncodeOp op, String name, GateType gt, GateHealth g, Var y, Var h, Var... X) throws Exception {
		// Scope order is h (only when health varies), then the inputs, then y last. The gate rules
		// below rely on y being k's last entry and h its first.
		boolean alwaysHealthy = g == GateHealth.ALWAYS_HEALTHY;
		ArrayList<Var> varsForScope = new ArrayList<Var>();
		if (!alwaysHealthy)
			varsForScope.add(h);
		for (Var x : X)
			varsForScope.add(x);
		varsForScope.add(y);
		Scope scope = new Scope(varsForScope);

		double[] cp = new double[scope.numPositions()];

		// In the stuck-at-zero health state, only y=0 is possible; an index of -1 means the gate
		// has no such state.
		if (g.stuckZeroIndex() != -1) {
			HashMap<Var, Double> etmp = new HashMap<Var, Double>();
			etmp.put(h, (double) g.stuckZeroIndex());
			IteratorSingle etmpsi = scope.si(etmp);
			for (int i = 0; i < etmpsi.numCompatibleInstantiations(); i++) {
				int pos = etmpsi.next();
				cp[pos] = etmpsi.k[etmpsi.k.length - 1] == 0 ? op.one() : op.zero();
			}
		}

		if (g.stuckOneIndex() != -1) {
			HashMap<Var, Double> etmp = new HashMap<Var, Double>();
			etmp.put(h, (double) g.stuckOneIndex());
			IteratorSingle etmpsi = scope.si(etmp);
			for (int i = 0; i < etmpsi.numCompatibleInstantiations(); i++) {
				int pos = etmpsi.next();
				cp[pos] = etmpsi.k[etmpsi.k.length - 1] == 1 ? op.one() : op.zero();
			}
		}

		// Null evidence makes si visit every position, which is the case for always-healthy gates.
		HashMap<Var, Double> etmp = null;
		if (!alwaysHealthy) {
			etmp = new HashMap<Var, Double>();
			etmp.put(h, (double) g.healthyIndex());
		}

		IteratorSingle etmpsi = scope.si(etmp);
		for (int i = 0; i < etmpsi.numCompatibleInstantiations(); i++) {
			int pos = etmpsi.next();
			if (gt == GateType.INPUT)
				cp[pos] = op.encode(0.5);
			else {
				// Drops h (if present) and y from k to get the input values. For example, with
				// h,x1,x2,y, k has length 4, wlen is 2 and k[1..2] is copied.
				int wlen = etmpsi.k.length - 1 - (alwaysHealthy ? 0 : 1);
				int[] w = new int[wlen];
				System.arraycopy(etmpsi.k, alwaysHealthy ? 0 : 1, w, 0, w.length);
				cp[pos] = etmpsi.k[etmpsi.k.length - 1] == Gate.evaluate(gt, w) ? op.one() : op.zero();
			}
		}

		return new PotTable(name, cp, true, scope);
	}

	@Override
	public PotTable genEquivalent(EncodeOp op, String name, Var... x) throws Exception {
		if (x.length < 2)
			throw new Exception("Need at least two variables!");
		int ds = x[0].domainSize();
		for (int i = 1; i < x.length; i++)
			if (x[i].domainSize() != ds)
				throw new Exception("Domain sizes don't match!");

		Scope scope = new Scope(x);
		double cp[] = new double[scope.numPositions()];
		IteratorSingle si = scope.si(null);
		for (int i = 0; i < si.numCompatibleInstantiations(); i++) {
			int j = si.next();
			// A position gets one only when numValues(k[0], k) equals the number of variables;
			// otherwise it gets zero.
			cp[j] = (mark.core.util.Util.numValues(si.k[0], si.k) == si.k.length) ? op.one() : op.zero();
		}
		return new PotTable(name, cp, true, new Scope(x));
	}

	@Override
	public PotTable genMin(EncodeOp op, String name, Var... x) throws Exception {
		if (x.length < 2)
			throw new Exception("Need at least two variables!");
		int ds = x[0].domainSize();
		for (int i = 1; i < x.length; i++)
			if (x[i].domainSize() != ds)
				throw new Exception("Domain sizes don't match!");

		Scope scope = new Scope(x);
		double cp[] = new double[scope.numPositions()];
		IteratorSingle si = scope.si(null);
		for (int i = 0; i < si.numCompatibleInstantiations(); i++) {
			int j = si.next();
			// Takes the minimum over all but the last variable, which gets one only if it equals
			// that minimum. For example, (2,1,1) gives one and (2,1,2) gives zero.
			int min = Integer.MAX_VALUE;
			for (int k = 0; k < si.k.length - 1; k++)
				min = Math.min(si.k[k], min);
			cp[j] = (si.k[si.k.length - 1] == min) ? op.one() : op.zero();
		}
		return new PotTable(name, cp, true, new Scope(x));
	}

}
