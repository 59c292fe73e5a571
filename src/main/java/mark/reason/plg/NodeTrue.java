/*
 * Constant-true leaf of a node tree, kept as the single shared INSTANCE. Every model test yields
 * true, and conditioning, renaming and reducing all return this same object.
 */
package mark.reason.plg;

import java.util.Map;

import mark.core.util.Singleton;
import mark.reason.core.Var;

public class NodeTrue extends NodeLeaf implements Singleton {
	private NodeTrue() {
	}

	public static NodeTrue INSTANCE = new NodeTrue();

	@Override
	public String label() {
		return "true";
	}

	@Override
	protected int computeHash() {
		// The hash equals Boolean.TRUE's, so it is a fixed value that does not depend on any
		// children.
		return Boolean.TRUE.hashCode();
	}

	@Override
	protected boolean modelTestHelper(boolean[] childValues, Map<Var, Double> assignment) {
		return true;
	}

	@Override
	protected Node conditionHelper(Node[] childrenCond, Map evidence) {
		return this;
	}

	@Override
	protected Node renameHelper(Node[] childRepl, Map varReplacementMap) {
		return this;
	}

	@Override
	protected Node reduceHelper(Node[] children) {
		return this;
	}

}
