/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief.io;

/** The network file formats NetworkIO.readSMILE is asked for. */
public enum FileType {ERGO, NETICA, INTERCHANGE, DSL, HUGIN, HUGIN57, XDSL}
