/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief;

/**
 * The conditional distribution of one variable.
 */
public interface CPTShell {
	/** The full table, variables [parents..., child]. */
	Table getCPT();
	/** The child, the table's last variable. */
	FiniteVariable getVariable();
}
