/*
 * Expands noisy-min and noisy-or tables through tables3 with one topological variable order, keeps
 * other tables as they are, and builds the output network without the input's converter.
 */
package mark.reason.flt;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.reason.bn.BnUtil;
import mark.reason.core.Var;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFact;
import mark.reason.net.PotNoisymin;
import mark.reason.net.PotNoisyor;

/** Replace noisy-min/noisy-or nodes with table nodes, using a topological variable order. */
public enum FltNoisyToTable3 implements Flt, CliObject {
	INSTANCE;

	private static ArrayList<Pot> toTables(Space sr, PotFact pf, List<Pot> ns) throws Exception {
		// Computed once from the original tables, before any replacement, so all expanded tables
		// share it.
		ArrayList<Var> order = BnUtil.varTopologicalOrder(ns);
		ArrayList<Pot> temp = new ArrayList<>();
		for (Pot n : ns) {
			if (n instanceof PotNoisymin)
				temp.addAll(((PotNoisymin) n).tables3(sr, pf, order));
			else if (n instanceof PotNoisyor)
				temp.addAll(((PotNoisyor) n).tables3(sr, pf, order));
			else
				temp.add(n);
		}
		return temp;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		return new Network(toTables(sr, pf, n.pots));
	}

}
