/*
 * Simplifies a network for a query: evidence values shrink the tables, then variables outside the
 * kept set that occur in only one table are eliminated from it, repeatedly, since each step can
 * leave another variable in a single table. A map from such variables to the indices of tables
 * containing them, and the set of single-occurrence variables, are shared by orient and
 * ProcessTable and kept in step. Constant tables are then merged, and kept variables that vanished
 * get an indicator or uniform table.
 */
package mark.reason.flt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.reason.core.CoreUtil;
import mark.reason.core.Var;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFact;
import mark.reason.query.EvGenerator;
import mark.reason.query.Vs;

/** VEC orientation decomposition. */
public class FltOrient implements Flt, CliObject {
	private Space.BinaryOp fElimOp;
	private Vs fQVs;
	private EvGenerator fEg;
	private Vs fEVs;

	public FltOrient(Space.BinaryOp op, Vs qvs, EvGenerator eg, Vs evs) {
		this.fElimOp = op;
		fQVs = qvs;
		fEg = eg;
		fEVs = evs;
	}

	public static Object create(Object[] fixed, Object[] pointer) throws Exception {
		// Four pointer arguments in order: elimination operator, query selector, evidence
		// generator, evidence selector.
		CliUtil.CheckParameters(0, fixed, 4, pointer);
		Space.BinaryOp op = (Space.BinaryOp) CliUtil.cli2(pointer[0]);
		Vs qvs = (Vs) CliUtil.cli2(pointer[1]);
		EvGenerator eg = (EvGenerator) CliUtil.cli2(pointer[2]);
		Vs evs = (Vs) CliUtil.cli2(pointer[3]);
		return new FltOrient(op, qvs, eg, evs);
	}

	/**
	 * Replaces table idx in place with itself minus its single-occurrence variables, then updates
	 * the index map and single set for every variable the old table held; vvi and shrunk must
	 * describe ps on entry.
	 */
	private static void ProcessTable(//
			Space.BinaryOp op, PotFact pf, int idx, Set<Var> remain, Set<Var> shrunk, Map<Var, HashSet<Integer>> vvi, ArrayList<Pot> ps//
	) throws Exception {
		Pot tb = ps.get(idx);

		/** Eliminate those shrunk variables that occurred only in this table. */
		Set<Var> singles = new HashSet<>();
		for (Var v : tb.variables())
			if (shrunk.contains(v))
				singles.add(v);
		Pot out = tb.eliminate(op, singles);
		// A table reported as constantInDisguise is rebuilt by the factory from its first entry.
		if (out.constantInDisguise())
			out = pf.gen(null, out.getCp(0));
		ps.set(idx, out);
		// Index idx moves from the old table's variables to the new table's, so a variable dropped
		// here loses this index.
		for (Var v : tb.variables())
			if (!remain.contains(v))
				vvi.get(v).remove(idx);
		for (Var v : out.variables())
			if (!remain.contains(v))
				vvi.get(v).add(idx);
		// Recount each non-kept variable of the old table: one remaining table makes it single,
		// none removes it from the map, two or more clear it from the single set. E.g. v in tables
		// {2,5} where table 5 became a constant leaves {2}, so v joins shrunk.
		for (Var v : tb.variables()) {
			if (remain.contains(v))
				continue;
			HashSet<Integer> idxs = vvi.get(v);
			int size = idxs.size();
			if (size == 1) {
				shrunk.add(v);
				continue;
			}
			if (size == 0)
				vvi.remove(v);
			shrunk.remove(v);
		}

		/** If constant 1-table, forget all other tables. */
		if (out.constant() && op.isIdentity(out.getCp(0))) {
			// Clearing shrunk and vvi keeps them consistent with the one-table list and ends the
			// loops in orient.
			ps.clear();
			ps.add(out);
			shrunk.clear();
			vvi.clear();
		}
	}

	/** The method orders the tables using VEC orientation.
	 * 
	 * Implementation-wise, the method eliminates the shrunk variables before other variables. Then by the time other variables are processed, all native tables have been shrunk. */
	public static ArrayList<Pot> orient(Space sr, Space.BinaryOp op, PotFact pf, List<Pot> ps, Set<Var> remain, Map<Var, Double> shrinks) throws Exception {
		// Tables are shrunk on the evidence before occurrences are counted, so the counts describe
		// the shrunk tables.
		ArrayList<Pot> tbs = FltShrink.shrink(ps, shrinks, null);
		// Maps each variable not in remain to the indices of the tables containing it.
		final Map<Var, HashSet<Integer>> vvi = new HashMap<>();
		for (int i = 0; i < tbs.size(); i++) {
			Pot p = tbs.get(i);
			for (Var v : p.variables()) {
				if (remain.contains(v))
					continue;
				HashSet<Integer> idxs = vvi.get(v);
				if (idxs == null) {
					idxs = new HashSet<>();
					vvi.put(v, idxs);
				}
				idxs.add(i);
			}
		}

		/** Find the single occurrence variables. */
		HashSet<Var> shrunk = new HashSet<>();
		for (Var v : vvi.keySet())
			if (vvi.get(v).size() == 1)
				shrunk.add(v);

		/** Process tables that are constants in disguise. */
		for (int i = 0; i < tbs.size(); i++)
			if (tbs.get(i).constantInDisguise())
				ProcessTable(op, pf, i, remain, shrunk, vvi, tbs);

		while (!shrunk.isEmpty()) {
			// Any single variable may be picked; its set holds one index, that of the only table
			// still containing it.
			Var v = shrunk.iterator().next();
			HashSet<Integer> idxs = vvi.get(v);
			int idx = idxs.iterator().next();
			ProcessTable(op, pf, idx, remain, shrunk, vvi, tbs);
		}

		// Constant tables left by the eliminations are merged, and dropped if they equal the
		// multiplication identity while other tables remain.
		ArrayList<Pot> out = FltCombineConstants.combine(sr, pf, tbs);

		/** Add indicator or uniform tables for remaining variables that no longer occur. */
		if (remain != null && !remain.isEmpty()) {
			HashSet<Var> vs = CoreUtil.variables(out);
			for (Var v : remain) {
				if (vs.contains(v))
					continue;
				// A kept variable with an evidence value gets an indicator at that value,
				// truncated to int; one without gets a uniform table, so every kept variable still
				// appears in the output.
				out.add(shrinks == null || !shrinks.keySet().contains(v) ?//
						pf.genUniform(sr.encodeOp(), null, v)//
						: pf.genIndicator(sr.encodeOp(), null, v, shrinks.get(v).intValue())//
				);
			}
		}
		return out;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		// The evidence generator is asked for one assignment over the evidence selector's
		// variables, and that assignment supplies the shrink values.
		return new Network(n.converter,
				orient(sr, fElimOp, pf, n.pots, fQVs.select(r, sr, n.converter, n.pots), //
						fEg.generate(r, sr, n.converter, n.pots, fEVs.select(r, sr, n.converter, n.pots), 1).get(0)));
	}

}
