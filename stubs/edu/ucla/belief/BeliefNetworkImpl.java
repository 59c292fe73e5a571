/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A network over the keys of the given map, in the map's iteration order (the readers pass a
 * LinkedHashMap in file order). Each variable gets the shell it is mapped to.
 */
public class BeliefNetworkImpl extends AbstractCollection<FiniteVariable> implements BeliefNetwork {
	private final List<FiniteVariable> fVariables;
	private final EvidenceController fEvidence = new EvidenceController();

	public BeliefNetworkImpl(Map<FiniteVariable, CPTShell> cpts) {
		fVariables = new ArrayList<FiniteVariable>(cpts.keySet());
		for (Map.Entry<FiniteVariable, CPTShell> e : cpts.entrySet())
			((FiniteVariableImpl) e.getKey()).fShell = e.getValue();
	}
	@Override public Iterator<FiniteVariable> iterator() {return fVariables.iterator();}
	@Override public int size() {return fVariables.size();}
	@Override public EvidenceController getEvidenceController() {return fEvidence;}
}
