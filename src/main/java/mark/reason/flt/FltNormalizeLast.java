/*
 * Normalizes each table over its last variable under the given space, returning the tables in
 * their original order.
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

public enum FltNormalizeLast implements Flt, CliObject {
	INSTANCE;

	public static ArrayList<Pot> normalizeLastVar(Space sr, List<Pot> ps, boolean keepName) throws Exception {
		ArrayList<Pot> temp = new ArrayList<>();
		// With keepName false the new table gets a null name; filter passes true, so names carry
		// over.
		for (Pot p : ps)
			temp.add(p.normalizeLast(sr, keepName ? p.name() : null));
		return temp;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		return new Network(n.converter, normalizeLastVar(sr, n.pots, true));
	}
}
