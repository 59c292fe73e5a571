/*
 * Passes each table of a network to the factory's gen with a null first argument and returns the
 * results in the same order, with the converter carried over.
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

/** Make into basic tables. */
public enum FltConvert implements Flt, CliObject {
	INSTANCE;

	public static ArrayList<Pot> convert(PotFact pf, List<Pot> ps) throws Exception {
		ArrayList<Pot> temp = new ArrayList<>();
		for (Pot ps0 : ps)
			temp.add(pf.gen(null, ps0));
		return temp;
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		return new Network(n.converter, convert(pf, n.pots));
	}
}
