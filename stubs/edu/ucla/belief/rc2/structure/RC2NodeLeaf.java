/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief.rc2.structure;

import edu.ucla.belief.FiniteVariable;

/** A leaf standing for the family of one variable. */
public class RC2NodeLeaf extends RC2Node {
	private final FiniteVariable fVar;

	public RC2NodeLeaf(FiniteVariable var) {fVar = var;}
	public FiniteVariable getLeafVar() {return fVar;}
	@Override public boolean isLeaf() {return true;}
}
