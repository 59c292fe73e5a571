/*
 * Multiplies every table of a network into one table while eliminating a selected set of variables
 * with a chosen elimination operator, producing a network that holds only that table. The filter
 * asks the variable selector for the set, then hands all tables to the static helper, where the
 * last table drives the combination against all the others.
 */
package mark.reason.flt;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.core.util.Pair;
import mark.reason.core.Var;
import mark.reason.net.Network;
import mark.reason.net.Pot;
import mark.reason.net.PotFact;
import mark.reason.query.Vs;

/** Combine all tables and eliminate the selected variables. */
public class FltCombineAndEliminate implements Flt, CliObject {
	private Space.BinaryOp fElimOp;
	private Vs fVs;

	public FltCombineAndEliminate(Space.BinaryOp op, Vs vs) {
		this.fElimOp = op;
		fVs = vs;
	}

	public static Object create(Object[] fixed, Object[] pointer) throws Exception {
		// Expects no fixed arguments and exactly two pointer arguments: the elimination operator
		// first, then the variable selector; the casts throw if they come in another order.
		CliUtil.CheckParameters(0, fixed, 2, pointer);
		Space.BinaryOp op = (Space.BinaryOp) CliUtil.cli2(pointer[0]);
		Vs vs = (Vs) CliUtil.cli2(pointer[1]);
		return new FltCombineAndEliminate(op, vs);
	}

	/** The last table is combined with all the others.
	 * @param track Return an index record that can be used for XRef. */
	public static Pair<Pot, int[]> combineAndEliminate(Space sr, Space.BinaryOp op, PotFact pf, List<Pot> ps, Set<Var> vs, boolean track) throws Exception {
		// The list is copied so that taking out the last table leaves the caller's list intact; at
		// least one table is required.
		ArrayList<Pot> temp = new ArrayList<>(ps);
		Pot tb = temp.remove(ps.size() - 1);
		return tb.combineAndEliminate(sr.multOp(), op, temp, vs, track);
	}

	@Override
	public Network filter(Random r, Space sr, PotFact pf, Network n) throws Exception {
		ArrayList<Pot> pots = new ArrayList<>();
		// Tracking is off here, so only the combined table is kept and the index record in the
		// pair is dropped.
		pots.add(combineAndEliminate(sr, fElimOp, pf, n.pots, fVs.select(r, sr, n.converter, n.pots), false).elem0);
		return new Network(n.converter, pots);
	}

}
