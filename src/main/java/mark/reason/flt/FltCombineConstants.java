/*
 * Merges all constant tables of a list into one constant table and keeps the non-constant tables
 * unchanged and in order.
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

public enum FltCombineConstants implements Flt, CliObject {
	INSTANCE;

	public static ArrayList<Pot> combine(Space sr, PotFact pf, List<Pot> ps) throws Exception {
		ArrayList<Pot> temp1 = new ArrayList<>(), temp2 = new ArrayList<>();
		for (Pot p : ps) {
			if (p.constant())
				temp1.add(p);
			else
				temp2.add(p);
		}

		Pot p2 = FltCombine.combine(sr, pf, temp1);
		// The merged constant is appended when no other table remains; otherwise it is appended
		// only if its value is not the multiplication identity, so an empty constant group adds
		// nothing.
		if (temp2.size() == 0 || !sr.multOp().isIdentity(p2.getCp(0)))
			temp2.add(p2);

		return temp2;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		return new Network(n.converter, combine(sr, pf, n.pots));
	}

}
