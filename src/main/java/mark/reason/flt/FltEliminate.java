/*
 * Eliminates variables one at a time in a given order, each step combining the tables that mention
 * the variable and eliminating it with the chosen operator. The filter picks candidate variables
 * with the selector, orders them with a min-fill generator and keeps only the resulting tables.
 * With tracking, the static helper also records each step's scope and index record and turns them
 * into one value per eliminated variable.
 */
package mark.reason.flt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.core.util.OrderedSet;
import mark.core.util.Pair;
import mark.inf.be.BeKnownOrder;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFact;
import mark.reason.query.Vs;
import mark.reason.struct.EoGeneratorInf;

/** Eliminate variables in given order. */
public class FltEliminate implements Flt, CliObject {
	private Space.BinaryOp fElimOp;
	private Vs fVs;

	public FltEliminate(Space.BinaryOp op, Vs vs) {
		this.fElimOp = op;
		fVs = vs;
	}

	public static Object create(Object[] fixed, Object[] pointer) throws Exception {
		CliUtil.CheckParameters(0, fixed, 2, pointer);
		Space.BinaryOp op = (Space.BinaryOp) CliUtil.cli2(pointer[0]);
		Vs vs = (Vs) CliUtil.cli2(pointer[1]);
		return new FltEliminate(op, vs);
	}

	/** Eliminate variables in given order.
	 * 
	 * @param track
	 *            Return an index record that can be used for XRef. */
	public static Pair<ArrayList<Pot>, HashMap<Var, Double>> eliminate(//
			Space sr, Space.BinaryOp op, PotFact pf, List<Pot> ps, boolean keepFactor, List<Var> remove, boolean track//
	) throws Exception {
		// Each step's scope and index record are stored at the variable's position in the removal
		// order, found through this ordered set.
		OrderedSet<Var> os = track ? new OrderedSet<>(remove) : null;
		int[][] idxs = track ? new int[remove.size()][] : null;
		Scope[] ss = track ? new Scope[remove.size()] : null;
		// The callback gets the tables of one step and the variable to eliminate; a null variable
		// means the tables are only combined, with nothing eliminated and nothing tracked.
		BeKnownOrder<Var, Pot> bko = new BeKnownOrder<>(p -> p.variables(), (ps0, var, bn, deterministic) -> {
			Pair<Pot, int[]> pair = FltCombineAndEliminate.combineAndEliminate(sr, op, pf, ps0, var == null ? Collections.EMPTY_SET : Collections.singleton(var), //
					track && var != null);
			if (track && var != null) {
				int idx = os.indexOf(var);
				ss[idx] = new Scope(pair.elem0);
				idxs[idx] = pair.elem1;
			}
			return pair.elem0;
		});
		ArrayList<Pot> out = bko.eliminate(ps, remove, keepFactor);

		HashMap<Var, Double> hm = null;
		if (track) {
			/** Convert positions to indices, last eliminated first. */
			hm = new HashMap<>();
			// Scope i holds the variables left after step i, which include variables eliminated
			// later, so walking backwards puts their values in the map before position reads them.
			for (int i = remove.size() - 1; i >= 0; i--) {
				Var v = remove.get(i);
				// The position within the step's table selects, from its index record, the value
				// recorded for the eliminated variable.
				int pos = ss[i].position(hm);
				int newIdx = idxs[i][pos];
				hm.put(v, (double) newIdx);
			}
		}

		return new Pair<>(out, hm);
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		EoGeneratorInf gen = EoGeneratorInf.minfill(3);
		List<Var> remove = gen.generateSimple(r, n.converter, n.pots, fVs.select(r, sr, n.converter, n.pots));
		return new Network(n.converter, eliminate(sr, fElimOp, pf, n.pots, false, remove, false).elem0);
	}

}
