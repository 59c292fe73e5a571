/*
 * Maps every entry of every table through the space's encoding operator, returning new tables in
 * the same order with the converter unchanged.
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

/** Replace all values with corresponding encodings. */
public enum FltEncode implements Flt, CliObject {
	INSTANCE;

	public static ArrayList<Pot> encode(final Space sr, List<Pot> ps) throws Exception {
		ArrayList<Pot> out = new ArrayList<>();
		for (Pot tb : ps) {
			// Each table's filter applies the callback entry by entry; an exception from the
			// encoder propagates out of encode.
			out.add(tb.filter(new Pot.Callback() {
				@Override
				public double f(double v) throws Exception {
					return sr.encodeOp().encode(v);
				}
			}));
		}
		return out;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		return new Network(n.converter, encode(sr, n.pots));
	}
}
