/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief.rc2.structure;

public class RC2NodeInternal extends RC2Node {
	public final RC2Node left;
	public final RC2Node right;

	public RC2NodeInternal(RC2Node left, RC2Node right) {
		this.left = left;
		this.right = right;
	}
	@Override public boolean isLeaf() {return false;}
}
