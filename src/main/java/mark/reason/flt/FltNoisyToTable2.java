/*
 * Expands noisy-min and noisy-or tables through tables2, giving each one topological order of the
 * network's variables; other tables pass through unchanged. An optional map records each
 * passed-through table as its own origin.
 */
package mark.reason.flt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.inf.core.MapPreToOrig;
import mark.reason.bn.BnUtil;
import mark.reason.core.Var;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFact;
import mark.reason.net.PotNoisymin;
import mark.reason.net.PotNoisyor;

/** Replace noisy-min/noisy-or nodes with table nodes, using a topological variable order. */
public enum FltNoisyToTable2 implements Flt, CliObject {
	INSTANCE;

	private static ArrayList<Pot> toTables(Space sr, PotFact pf, List<Pot> ns, MapPreToOrig<Pot> map, HashSet<Var> dag) throws Exception {
		// The order is computed once from the original list, before any table is replaced, so
		// every expanded table sees the same order.
		ArrayList<Var> order = BnUtil.varTopologicalOrder(ns);
		ArrayList<Pot> temp = new ArrayList<>();
		for (Pot n : ns) {
			if (n instanceof PotNoisymin)
				temp.addAll(((PotNoisymin) n).tables2(sr, pf, order));
			else if (n instanceof PotNoisyor)
				temp.addAll(((PotNoisyor) n).tables2(sr, pf, order));
			else {
				temp.add(n);
				// Only unchanged tables get a map entry; expanded tables are not recorded.
				if (map != null)
					map.add(n, n);
			}
		}
		return temp;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		// The map is null here, so nothing is recorded, and the converter is not passed on.
		return new Network(toTables(sr, pf, n.pots, null, null));
	}

}
