package mark.reason.flt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFact;

/** Multiply all tables together and return a single-element list. */
public enum FltCombine implements Flt, CliObject {
	INSTANCE;

	/** The last table is combined with all the others. */
	public static Pot combine(Space sr, PotFact pf, List<Pot> ps) throws Exception {
		// An empty list yields a single table with no name holding the multiplication identity.
		if (ps.isEmpty())
			return pf.gen(null, sr.multOp().identity());

		// Work on a copy so the caller's list is not changed by the removal.
		ArrayList<Pot> temp = new ArrayList<>(ps);
		Pot tb = temp.remove(ps.size() - 1);
		return tb.combine(sr.multOp(), temp);
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		// The result keeps the converter but holds exactly one table.
		return new Network(n.converter, Collections.singletonList(combine(sr, pf, n.pots)));
	}
}
