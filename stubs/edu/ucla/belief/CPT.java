/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief;

/**
 * A conditional table: variables [parents..., child], data row-major with the child fastest.
 */
public interface CPT extends Potential {
	double[] dataclone();
}
