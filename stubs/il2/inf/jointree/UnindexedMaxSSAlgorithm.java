/*
 * Stand-in for the outside inference library (not available here), written from the way the
 * project's code calls it. Only the members the project uses, and the few the stand-in needs
 * itself.
 */
package il2.inf.jointree;

import il2.model.Table;
import il2.util.IntList;

/** The jointree with maxima: the MPE value and the max-marginals of each variable. */
public class UnindexedMaxSSAlgorithm extends EliminationJointree {
	private UnindexedMaxSSAlgorithm(Table[] tables, IntList order) {super(tables, order, true);}

	public static UnindexedMaxSSAlgorithm create(Table[] tables, IntList order) {
		return new UnindexedMaxSSAlgorithm(tables, order);
	}
}
