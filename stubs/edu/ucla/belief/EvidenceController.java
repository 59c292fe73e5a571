/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The evidence a network carries (the XMLBIF reader fills it from observed values).
 */
public class EvidenceController {
	private final Map<FiniteVariable, Object> fEvidence = new LinkedHashMap<FiniteVariable, Object>();

	/** Variable to observed state object, read-only. */
	public Map<FiniteVariable, Object> evidence() {return Collections.unmodifiableMap(fEvidence);}

	/** Observes the given state of var; throws if it is not one of var's states. */
	public void observe(FiniteVariable var, Object state) {
		if (var.index(state) < 0)
			throw new IllegalArgumentException("State " + state + " is not a state of " + var);
		fEvidence.put(var, state);
	}
}
