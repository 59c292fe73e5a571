/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief;

import java.util.Arrays;
import java.util.List;

import edu.ucla.belief.io.dsl.DSLNodeType;

/**
 * A variable whose states are the given strings. Its CPT shell is set when a BeliefNetworkImpl
 * is built over it. Equality is identity.
 */
public class FiniteVariableImpl implements FiniteVariable {
	private final String fId;
	private final List<String> fStates;
	CPTShell fShell;

	public FiniteVariableImpl(String id, String[] states) {
		fId = id;
		fStates = List.copyOf(Arrays.asList(states));
	}
	@Override public int size() {return fStates.size();}
	@Override public Object instance(int index) {return fStates.get(index);}
	@Override public String getID() {return fId;}
	@Override public int index(Object state) {return fStates.indexOf(state);}
	/**
	 * The shell of the given kind: a noisy-or node asked for CPT gets its expanded table.
	 */
	@Override public CPTShell getCPTShell(DSLNodeType type) {
		if (type == DSLNodeType.CPT && fShell instanceof NoisyOrShellPearl)
			return new TableShell(fShell.getCPT());
		return type == getDSLNodeType() ? fShell : null;
	}
	@Override public DSLNodeType getDSLNodeType() {
		return fShell instanceof NoisyOrShellPearl ? DSLNodeType.NOISY_OR : DSLNodeType.CPT;
	}
	@Override public String toString() {return fId;}
}
