/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief.rc2.structure;

/** A node of a decomposition tree: a leaf or an internal node with two children. */
public abstract class RC2Node {
	public abstract boolean isLeaf();
}
