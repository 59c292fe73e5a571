/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief.io.dsl;

/** The kind of a node's distribution: a full table, or a noisy node. */
public enum DSLNodeType {CPT, NOISY_OR}
