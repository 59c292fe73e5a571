/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief.rc2.tools;

import java.util.Map;

import edu.ucla.belief.BeliefNetwork;

/**
 * Only reached from the project's Util.genetic, which nothing calls; the test that a network
 * is a genetic-linkage network is not rebuilt here.
 */
public class RC_Link_UAI2006 {
	private RC_Link_UAI2006() {}

	public static boolean isGeneticNetwork(BeliefNetwork bn, Map<?, ?> options) {
		throw new UnsupportedOperationException("The genetic-network test needs the outside library");
	}
}
