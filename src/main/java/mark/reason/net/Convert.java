package mark.reason.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import mark.core.math.Space;
import mark.core.util.UtilMap;
import mark.inf.core.Converter;
import mark.inf.core.IteratorSingle;
import mark.inf.gate.Gate;
import mark.inf.gate.GateHealth;
import mark.reason.bn.BnUtil;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.core.VarBinary;
import mark.reason.core.VarDiscrete;

public class Convert {
    /**
     * Converts a set of component gates to a Bayesian network.
     *
     * @param gates the gates.
     * @param binaryVars for extracting binary variables to gates. Ignored if null.
     * @param healthVars for extracting health variables to gates. Ignored if null.
     * @return The Bayesian network equivalent.
     * @throws Exception if the Bayesian network cannot be produced.
     */
    public static ArrayList<Pot> convertGatesToBn(Collection<Gate> gates, HashMap<Gate,Var> binaryVars, HashMap<Gate,Var> healthVars) throws Exception {
        // Sorting by name fixes the order of the returned pots, so the output does not depend on
        // the iteration order of the given collection.
        ArrayList<Gate> sortedGates = new ArrayList<>(gates);
        Collections.sort(sortedGates, Gate.NAME_COMPARATOR);

        HashMap<Gate,Var> bvars = new HashMap<>();
        HashMap<Gate,Var> hvars = new HashMap<>();
        for (Gate gate : sortedGates) {
            bvars.put(gate, new VarBinary(gate.name()));

            // Always healthy gates get no health variable, so hvar is null for them and no health
            // pot is added.
            if (gate.healthSet() != GateHealth.ALWAYS_HEALTHY)
                hvars.put(gate, VarDiscrete.rep2CreateHealthVariable(gate.name(), gate.healthSet()));
        }

        ArrayList<Pot> pots = new ArrayList<>();
        for (Gate gate : sortedGates) {
            Var hvar = hvars.get(gate);
            // Every input of a gate must itself be among the given gates, or its entry here is
            // null.
            Var[] ivars = new Var[gate.inputs().size()];
            for (int i=0; i<ivars.length; i++)
                ivars[i] = bvars.get(gate.inputs().get(i));

            pots.add(PotFactTable.INSTANCE.genGate(Space.NORMAL.encodeOp(), bvars.get(gate).name(), gate.type(), gate.healthSet(), bvars.get(gate), hvar, ivars));
            if (hvar != null)
                pots.add(PotFactTable.INSTANCE.genHealth(Space.NORMAL.encodeOp(), hvar.name(), hvar, gate.healthSet()));
        }

        // The caller's maps are filled only after all pots are built, so they stay unchanged if
        // generation throws.
        if (binaryVars != null)
            binaryVars.putAll(bvars);
        if (healthVars != null)
            healthVars.putAll(hvars);

        return pots;
    }

    /**
     * Converts a set of gates to a Dynamic Bayesian network with the given number of time slices.
     *
     * @param gates the gates.
     * @param slices the number of time slices.
     * @return The DBN equivalent.
     * @throws Exception if the DBN cannot be produced.
     */
    public static ArrayList<Pot> convertGatesToDbn(Collection<Gate> gates, int slices) throws Exception {
        if (slices < 2)
            throw new Exception("Number of slices must be >= 2!");

        // Extract nodes to be replicated.
        HashMap<Gate,Var> binary = new HashMap<>();
        HashMap<Gate,Var> health = new HashMap<>();
        ArrayList<Pot> pots = convertGatesToBn(gates, binary, health);

        // Generate initial slice.
        HashMap<Var,Pot> lastCpt = BnUtil.lastVarToScopeMap(pots); // Last CPT for each variable, used for priors.

        HashMap<Var,Var> t0b = new HashMap<>(); // Variables of the earlier slice.
        HashMap<Var,Var> t1b = new HashMap<>(); // Variables of the later slice.
        Converter<Var> converter = CoreUtil.converter(pots);
        // Each source variable gets two copies, so A becomes t0_A and t1_A.
        for (Var input : converter.sources()) {
            t0b.put(input, input.clone("t0_" + input.name()));
            t1b.put(input, input.clone("t1_" + input.name()));
        }
        // Slice 0 is the whole network relabelled into t0 copies.
        ArrayList<Pot> initialPots = Pot.replaceVariables(pots, t0b, true);

        // CPTs of the binary variables, relabelled into the later slice.
        pots = new ArrayList<>(UtilMap.values(binary.values(), lastCpt));
        // Health variables are left out here and get the transition tables built below instead.
        ArrayList<Pot> initSlicePots = Pot.replaceVariables(pots, t1b, true);
        for (Gate gate : gates) {
            Var var = health.get(gate);
            if (var == null)
                continue; // Always healthy.

            Pot cpt = lastCpt.get(var);
            Var X = t0b.get(var);
            Var Y = t1b.get(var);
            Scope xy = new Scope(X, Y);
            double[] coords = new double[xy.numPositions()];
            IteratorSingle si = xy.si(null);
            for (int i=0; i<si.numCompatibleInstantiations(); i++)
                coords[si.next()] = si.k[0] == si.k[1] ? 1 : 0;

            // The prior is read by position, so its entries must follow the state order of Y. With
            // three states, getCp(0) to getCp(2) fill the entries where X has the healthy value.
            si = xy.si(Collections.singletonMap(X, (double) gate.healthSet().healthyIndex()));
            for (int i=0; i<si.numCompatibleInstantiations(); i++) {
                int index = si.next();
                coords[index] = cpt.getCp(i);
            }
            initSlicePots.add(PotFactTable.INSTANCE.gen(Y.name(), coords, xy));
        }

        ArrayList<Pot> result = new ArrayList<>(initialPots);
        result.addAll(initSlicePots);

        // Generate the remaining slices.
        for (int i=2; i<slices; i++) {
            // Relabel variables.
            HashMap<Var,Var> t2b = new HashMap<>();
            for (Var input : converter.sources())
                t2b.put(input, input.clone("t" + i + "_" + input.name()));

            // Relabelling the previous transition pots moves them on by one slice. With 4 slices
            // the result holds the t0 network and the transitions t0 to t1, t1 to t2 and t2 to t3.
            HashMap<Var,Var> mapping = new HashMap<>();
            for (Var input : converter.sources()) {
                mapping.put(t0b.get(input), t1b.get(input)); // Shift 0 => 1.
                mapping.put(t1b.get(input), t2b.get(input)); // Shift 1 => 2.
            }
            ArrayList<Pot> nextInitSlicePots = Pot.replaceVariables(initSlicePots, mapping, true);
            result.addAll(nextInitSlicePots);

            // Prepare for next iteration.
            t0b = t1b;
            t1b = t2b;
            initSlicePots = nextInitSlicePots;
        }

        return result;
    }
}
