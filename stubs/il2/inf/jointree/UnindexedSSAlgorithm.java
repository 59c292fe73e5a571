/*
 * Stand-in for the outside inference library (not available here), written from the way the
 * project's code calls it. Only the members the project uses, and the few the stand-in needs
 * itself.
 */
package il2.inf.jointree;

import il2.model.Table;
import il2.util.IntList;

/** The jointree with sums: Pr(e) and the marginals of each variable. */
public class UnindexedSSAlgorithm extends EliminationJointree {
	private UnindexedSSAlgorithm(Table[] tables, IntList order) {super(tables, order, false);}

	public static UnindexedSSAlgorithm create(Table[] tables, IntList order) {
		return new UnindexedSSAlgorithm(tables, order);
	}
}
