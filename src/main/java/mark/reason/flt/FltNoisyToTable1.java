/*
 * Expands each noisy-min and noisy-or table into the tables its tables1 method produces and passes
 * every other table through, keeping list order.
 */
package mark.reason.flt;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFact;
import mark.reason.net.PotNoisymin;
import mark.reason.net.PotNoisyor;

/** Replace noisy-min/noisy-or nodes with table nodes. */
public enum FltNoisyToTable1 implements Flt, CliObject {
	INSTANCE;

	private static ArrayList<Pot> toTables(Space sr, PotFact pf, List<Pot> ns) throws Exception {
		ArrayList<Pot> temp = new ArrayList<>();
		for (Pot n : ns) {
			if (n instanceof PotNoisymin)
				temp.addAll(((PotNoisymin) n).tables1(sr, pf));
			else if (n instanceof PotNoisyor)
				temp.addAll(((PotNoisyor) n).tables1(sr, pf));
			else
				temp.add(n);
		}
		return temp;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		// The result is built with the one-argument constructor, so the input's converter is not
		// passed on.
		return new Network(toTables(sr, pf, n.pots));
	}

}
