package mark.reason.ac;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.math.Space;
import mark.core.shell.Info;
import mark.core.util.Timer;
import mark.inf.cnf.CnfBuilder;
import mark.inf.core.IteratorSingle;
import mark.inf.core.LitMap;
import mark.inf.core.MapSrcToPosToQueryAll;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 *  One miscellaneous utility.
 */
public class Util {

    /**
     *  Given the literals learned by unit resolution, collect all known evidence
     *  into {@code observed} and {@code excluded}. Note that {@code excluded} can
     *  be {@code null} if you don't want to soak up evidence about excluded values.
     */
    public static void evidenceLearned(Set<Integer> learned,
                                       LitMap<Var, Pot> litMap,
                                       Map<Var, Double> observed,
                                       Map<Var, Set<Double>> excluded) {
        // Collects the source variables once; both passes below walk the same set.
        Set<Var> soVars = litMap.srcVars();
        // With neither map requested there is nothing to fill.
        if ((observed == null) && (excluded == null))
            return;
        // A local map stands in when the caller passes null, so the exclusion pass can still skip
        // variables already fixed.
        if (observed == null)
            observed = new HashMap<Var, Double>();
        for (Var v : soVars) {
            // inds(v)[j] is the literal for value j of v. The first positive literal found in
            // learned fixes v to j; for example, inds = {7, 8, 9} with 8 learned gives observed v
            // = 1.0.
            int[] inds = litMap.inds(v);
            for (int j = 0; j < inds.length; j++)
                if (learned.contains(inds[j])) {
                    observed.put(v, (double) j);
                    break;
                }
        }
        if (excluded == null)
            return;
        // Only variables left unobserved gain exclusions. Each negated literal in learned adds its
        // value index to the set, and new values join any set the caller already filled.
        for (Var v : soVars) {
            if (observed.containsKey(v))
                continue;
            int[] inds = litMap.inds(v);
            for (int j = 0; j < inds.length; j++)
                if (learned.contains(-inds[j])) {
                    Set<Double> values = excluded.get(v);
                    if (values == null) {
                        values = new HashSet<Double>();
                        excluded.put(v, values);
                    }
                    values.add((double) j);
                }
        }
    }

    /**
     *  Add all the evidence which you can get from unit resolution, and places
     *  it into the {@code observed} map, and the {@code excluded} map.
     */
    public static void augmentEvidence(Space space,
                                       List<Pot> result,
                                       Map<Var, Double> observed,
                                       Map<Var, Set<Double>> excluded) throws Exception {
        CnfBuilder<Var, Pot> cnfBuilder = new CnfBuilder<Var, Pot>(new LitMap<Var, Pot>(space));
        // Each variable is registered and constrained only once, through the first pot that
        // mentions it.
        HashSet<Var> seenVars = new HashSet<Var>();
        for (Pot t : result)
            for (Var s : t.variables()) {
                if (seenVars.contains(s))
                    continue;
                seenVars.add(s);
                cnfBuilder.litMap().addSrcVar(s, s.name(), s.domainSize());
                // Adds the clause over all of s's indicator literals.
                cnfBuilder.assertEclause(t,
                                         cnfBuilder.litMap().createIndicatorLiterals(s, Space.Invalid.INSTANCE, MapSrcToPosToQueryAll.instanceAllTrue(), true),
                                         true);
                // Existing evidence goes in as unit clauses. observed must be non-null, and
                // excluded must be non-null for any variable missing from observed.
                if (observed.keySet().contains(s))
                    cnfBuilder.assertClause(t, new int[]{cnfBuilder.litMap().indicator(s, observed.get(s).intValue())});
                else if (excluded.keySet().contains(s)) {
                    for (double i : excluded.get(s))
                        cnfBuilder.assertClause(t, new int[]{-cnfBuilder.litMap().indicator(s, (int) i)});
                }
            }
        // Every pot entry that is zero in this space forbids its instantiation through a clause
        // over the inverse literals.
        for (Pot t : result) {
            IteratorSingle iter = t.si(null);
            for (int i = 0; i < iter.numCompatibleInstantiations(); ++i) {
                int k = iter.next();
                if (space.encodeOp().isZero(t.getCp(k)))
                    cnfBuilder.assertClause(t, cnfBuilder.litMap().instantiationToInverseLits(t.variables(), iter.k, t.variables().size(), 0));
            }
        }
        HashSet<Integer> learned = new HashSet<Integer>();
        // Unit resolution fills learned with the literals it derives, and the results are merged
        // back into the caller's maps.
        cnfBuilder.runUnitResolution(learned);
        evidenceLearned(learned, cnfBuilder.litMap(), observed, excluded);
    }

    /**
     *  After a main part of a program finishes, records its elapsed time under
     *  partName. If {@code timer} is {@code null} nothing is recorded, and if
     *  {@code info} is {@code null} the timer is only restarted. Throws
     *  {@link InterruptedException} if the current thread was interrupted.
     */
    public static void finishPart(String partName, String partDesc, Timer timer, Info info) throws Exception {
        if (timer != null) {
            // The timer restarts even when info is null, so the next part is timed from here.
            double seconds = timer.stopSecondsAndStartAgain();
            if (info != null)
                info.add(partName, partDesc, seconds);
        }
        // Thread.interrupted also clears the flag. The check runs whether or not a timer was
        // given.
        if (Thread.interrupted())
            throw new InterruptedException();
    }

    /**
     * Writes the literal map to fileName and overwrites any existing file.
     */
    public static void writeLiteralMap(LitMap<Var, Pot> litMap, String fileName) throws Exception {
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
        litMap.writeLm(out);
        out.close();
    }

    /**
     * Wraps each argument in single quotes, separated by spaces; {"a", "b c"} gives 'a' 'b c'.
     * args must hold at least one element.
     */
    public static String cmdToString(String[] args) {
        StringBuilder sb = new StringBuilder();
        sb.append("'").append(args[0]).append("'");
        for (int i = 1; i < args.length; ++i)
            sb.append(" '").append(args[i]).append("'");
        return sb.toString();
    }

}
