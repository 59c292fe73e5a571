/*
 * Builds a fixed two-way pairing between SamIam FiniteVariables and mark/reason Vars, then uses it
 * to translate variable sets and lists, scopes, instantiations, probability tables and whole
 * belief networks in either direction. Each constructor fills one direction of the pairing and
 * derives the other with UtilMap.reverse. Both maps are then wrapped unmodifiable, so the pairing
 * cannot change after construction. Every translation method looks variables up through these two
 * maps.
 */
package mark.bridge.samiam;

import edu.ucla.belief.BeliefNetwork;
import edu.ucla.belief.BeliefNetworkImpl;
import edu.ucla.belief.CPTShell;
import edu.ucla.belief.FiniteVariable;
import edu.ucla.belief.FiniteVariableImpl;
import edu.ucla.belief.Table;
import edu.ucla.belief.TableShell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.util.UtilMap;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.core.VarBinary;
import mark.reason.core.VarDiscrete;
import mark.reason.net.Pot;
import mark.reason.net.PotFactTable;
import mark.reason.net.PotTable;

public class Converter1 {

	// Converter for mark/reason.
	public Converter1(Collection<FiniteVariable> vars, Object zero, Object one) {
		// The forward map is filled while still mutable and only replaced by an unmodifiable view
		// once every variable is in it.
		fIl1ToReason = new HashMap<FiniteVariable, Var>();
		for (FiniteVariable fv1 : vars) {
			// A variable becomes a VarBinary only when it has exactly two states, the first equal
			// to zero and the second equal to one. With null passed for zero and one, equals is
			// false for any non-null state, so every variable is made discrete.
			if (fv1.size() == 2 && fv1.instance(0).equals(zero)
					&& fv1.instance(1).equals(one)) {
				fIl1ToReason.put(fv1, new VarBinary(fv1.getID()));				
			} else {
				// Domain entries are each state's toString in index order, so a variable with
				// states low, mid, high gets the domain low, mid, high and index i names the same
				// state on both sides.
				String[] domain = new String[fv1.size()];
				for (int instAl3 = 0; instAl3 < domain.length; ++instAl3) {
					Object obj = fv1.instance(instAl3);
					domain[instAl3] = obj.toString();
				}
				fIl1ToReason.put(fv1, new VarDiscrete(fv1.getID(), domain));
			}
		}
		// The reverse map is derived only after the forward map is complete, so both views hold
		// the same pairs.
		fIl1ToReason = Collections.unmodifiableMap(fIl1ToReason);
		fReasonToIl1 = Collections.unmodifiableMap(UtilMap.reverse(fIl1ToReason));
	}
	/**
	 * Creates a new FiniteVariableImpl for each Var, named by Var.name(), with states from
	 * domainElementToString in index order, so state indexes agree on both sides.
	 */
	public Converter1(Collection<Var> vars) {
		fReasonToIl1 = new HashMap<Var, FiniteVariable>();
		for (Var x1 : vars) {
			String[] domain = new String[x1.domainSize()];
			for (int instAl3 = 0; instAl3 < domain.length; ++instAl3) 
				domain[instAl3] = x1.domainElementToString(instAl3);
			fReasonToIl1.put(x1, new FiniteVariableImpl(x1.name(), domain));
		}
		fReasonToIl1 = Collections.unmodifiableMap(fReasonToIl1);
		fIl1ToReason = Collections.unmodifiableMap(UtilMap.reverse(fReasonToIl1));
	}
	/**
	 * Pairs existing variables instead of creating new ones, matching each Var's name against
	 * FiniteVariable IDs. If several FiniteVariables share an ID, the one iterated last owns that
	 * name.
	 */
	public Converter1(Collection<Var> vars, Collection<FiniteVariable> vars3) {
		HashMap<String,FiniteVariable> name2Var = 
				new HashMap<String, FiniteVariable>();
		for (FiniteVariable fv3 : vars3) 
			name2Var.put(fv3.getID(), fv3);
		fReasonToIl1 = new HashMap<Var, FiniteVariable>();
		for(Var x1 : vars) {
			fReasonToIl1.put(x1, name2Var.get(x1.name()));
		}
		fReasonToIl1 = Collections.unmodifiableMap(fReasonToIl1);
		fIl1ToReason = Collections.unmodifiableMap(UtilMap.reverse(fReasonToIl1));
	}

	/* *************************************************************************
	 * Fields 
	 ************************************************************************ */
	// Map from samiam to mark/reason variables.
	private Map<FiniteVariable, Var> fIl1ToReason;  
	// Map from mark/reason to samiam variables.
	private Map<Var, FiniteVariable> fReasonToIl1;

	
	/* *************************************************************************
	 * Methods 
	 ************************************************************************ */
	// Accessors
	public Map<Var, FiniteVariable> reasonToIl1Map() {return fReasonToIl1;}
	public Map<FiniteVariable, Var> il1ToReasonMap() {return fIl1ToReason;}
	public Set<FiniteVariable> il1VariableSet() {return fIl1ToReason.keySet();}
	public Set<Var> reasonVariableSet() {return fReasonToIl1.keySet();}
	public FiniteVariable il1Variable(Var x) {return fReasonToIl1.get(x);}
	public Var reasonVariable(FiniteVariable x) {return fIl1ToReason.get(x);}
	
	/**
	 * The set and list translations delegate to UtilMap with the map for the matching direction.
	 * The list forms are the ones used where variable order matters, as in the table conversions
	 * below.
	 */
	public HashSet<FiniteVariable> il1VariableSet(Collection<Var> xs) {
		return UtilMap.values(xs, fReasonToIl1);
	}
	public HashSet<Var> reasonVariableSet(Collection<FiniteVariable> xs) {
		return UtilMap.values(xs, fIl1ToReason);
	}
	public ArrayList<FiniteVariable> il1VariableList(Collection<Var> xs) {
		return UtilMap.valuesAsList(xs, fReasonToIl1);
	}
	public ArrayList<Var> reasonVariableList(Collection<FiniteVariable> xs) {
		return UtilMap.valuesAsList(xs, fIl1ToReason);
	}
	/**
	 * The scope's variables are translated in list form before building the SamiamScope.
	 */
	public SamiamScope il1Scope(Scope scope) {
		return new SamiamScope(il1VariableList(scope.variables()));
	}
	public HashSet<SamiamScope> il1Scopes(Collection<? extends Scope> scopes) {
		HashSet<SamiamScope> xs = new HashSet<SamiamScope>();
		for(Scope s1 : scopes) xs.add(il1Scope(s1));
		return xs;
	}
	/**
	 * Each Double value is truncated to an int and used as a state index, so both 1.0 and 1.7
	 * select instance(1).
	 */
	public HashMap<FiniteVariable, Object> il1Instantiation(Map<Var, Double> inst) {
		HashMap<FiniteVariable, Object> xs = new HashMap<FiniteVariable, Object>();
		for(Map.Entry<Var, Double> t1 : inst.entrySet()) {
			Var x1 = t1.getKey(); 
			int i1 = (int) t1.getValue().doubleValue();
			FiniteVariable y1 = il1Variable(x1);
			xs.put(y1, y1.instance(i1));
		}
		return xs;
	}
	/**
	 * Inverse of il1Instantiation: FiniteVariable.index turns each state object into its position,
	 * stored as a double, so a state at index 2 becomes 2.0.
	 */
	public HashMap<Var, Double> reasonInstantiation(Map<FiniteVariable, Object> inst) {
		HashMap<Var, Double> xs = new HashMap<Var, Double>();
		for(Map.Entry<FiniteVariable, Object> t1 : inst.entrySet()) {
			FiniteVariable x1 = t1.getKey(); 
			Object obj1 = t1.getValue();
			Var y1 = reasonVariable(x1);
			xs.put(y1, Double.valueOf((double) x1.index(obj1)));
		}
		return xs;
	}
	
	/**
	 * Wraps a clone of the pot's parameter array in a SamIam Table whose variable list is built
	 * from the pot's variables in list form.
	 */
	public CPTShell il1Potential(Pot t) {
		return new TableShell(new Table(il1VariableList(t.variables()), 
				t.parametersClone()));
	}
	/**
	 * The CPT's data is cloned and its variables translated in list form before PotFactTable
	 * builds the pot under the given name.
	 */
	public PotTable reasonPotential(String name, CPTShell cpt1) {
		Table t1 = cpt1.getCPT();
		return PotFactTable.INSTANCE.gen(name, t1.dataclone(), reasonVariableList(t1.variables()));
	}
	public HashSet<CPTShell> il1Potentials(List<Pot> pots) {
		HashSet<CPTShell> cpt1s = new HashSet<CPTShell>();
		for(Pot t1: pots) cpt1s.add(il1Potential(t1));
		return cpt1s;
	}
	public ArrayList<Pot> reasonPotentials(Collection<CPTShell> cpt1s) {
		ArrayList<Pot> xs = new ArrayList<Pot>();
		// Every pot built here is given a null name.
		for(CPTShell cpt1: cpt1s) xs.add(reasonPotential(null, cpt1));
		return xs;
	}
	/**
	 * Each converted CPT is indexed by the variable its shell reports. If two CPTs report the same
	 * variable, the one met later in the set's iteration replaces the earlier.
	 */
	public BeliefNetwork il1Bn(List<Pot> pot2) {
		Collection<CPTShell> cpt1s =  il1Potentials(pot2);
		HashMap<FiniteVariable, CPTShell> map = new HashMap<FiniteVariable, CPTShell>();
		for (CPTShell cpt1 : cpt1s) map.put(cpt1.getVariable(), cpt1);
		return new BeliefNetworkImpl(map);
	}
}
