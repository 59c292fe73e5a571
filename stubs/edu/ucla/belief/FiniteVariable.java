/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief;

import edu.ucla.belief.io.dsl.DSLNodeType;

/**
 * A discrete variable. Its states are objects whose toString is the state name.
 */
public interface FiniteVariable {
	int size();
	Object instance(int index);
	String getID();
	/** The index of the given state object, or -1 if it is not one of the states. */
	int index(Object state);
	CPTShell getCPTShell(DSLNodeType type);
	DSLNodeType getDSLNodeType();
}
