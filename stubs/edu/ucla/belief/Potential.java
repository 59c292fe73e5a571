/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief;

import java.util.List;

public interface Potential {
	List variables();
	Object clone();
}
