package mark.reason.struct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.util.Util;
import mark.inf.be.BeCounts;
import mark.inf.core.Converter;
import mark.inf.eo.Eoe;
import mark.inf.eo.Eos;
import mark.reason.be.EoStrategyTabularEliminationSlots;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;

/**
 * An elimination order that respects a given partition of the variables
 *
 */
public abstract class EoGenerator {

    /**
     * Turn a list of sets into a new set
     *
     * @param partition
     * @return A set combining all objects in the partition
     */
    public static HashSet<Var> flattenPartition(List<Set<Var>> partition) {
        // Variables in several blocks appear once.
        HashSet<Var> allVars = new HashSet<Var>();
        for (Set<Var> iVarSet : partition)
            allVars.addAll(iVarSet);
        return allVars;
    }

    /**
     * Check if a desired order vars respects the given pre-specified partition.
     * That is, VarSets in the partition are respected by the order and the order
     * as no additional variables or duplicates.
     *
     * @param desOrder
     * @param partition
     * @return True if the desired ordering is valid, false otherwise.
     */
    public static boolean orderRespectsPartition(List<Var> desOrder, List<Set<Var>> partition) {
        // The size check rejects an order with extra or missing variables before any block is
        // compared.
        int totalSize = 0;
        for (Set<Var> iSet : partition)
            totalSize += iSet.size();
        if (totalSize != desOrder.size())
            return false;
        // The main idea is to pop off variables from the end of the order
        // and match with the first part in the partition
        ArrayList<Var> tempOrder = new ArrayList<Var>(desOrder.reversed());
        for (Set<Var> iVarSet : partition) {
            HashSet<Var> tempSet = new HashSet<Var>();
            for (int n = 0; n < iVarSet.size(); n++)
                tempSet.add(tempOrder.removeLast());
            if (!iVarSet.equals(tempSet))
                return false;
        }
        return true;
    }

    /**
     * Given any list of variables (must be distinct), construct a corresponding partition.
     * As many partition as there are variables.
     *
     * @param eo List of variables (must be distinct)
     * @return Cannonical partition with each block containing eactly one variable.
     */
    public static ArrayList<Set<Var>> singletonsFromPrefix(List<Var> eo) {
        // This makes one block per element and keeps the list order. A repeated element gives
        // repeated blocks.
        return new ArrayList<Set<Var>>(eo.stream().map(x -> (Collections.singleton(x))).toList());
    }

    // Functions:

    /**
     * Compute the best elimination order over all the algorithms. Note that
     * each of the algorithms are repeatedly ran for the prescribed number of
     * times to allow for randomized behavior.
     *
     * @param iAlgs
     * @param iAlgIters
     * @param iRandom
     * @param iConverter
     * @param iScopes
     * @param iPartition
     * @param iScr
     * @param iMxWg
     * @param iUseDet
     * @return The generated elimination ordering.
     * @throws Exception
     */
    protected static Eoe.Result<List<Var>> eliminationOrder(Eoe[] iAlgs, int[] iAlgIters, Random iRandom,
            Converter<Var> iConverter, List<? extends Scope> iScopes, List<Set<Var>> iPartition, Eos iScr, Comparable iMxWg,
            boolean iUseDet) throws Exception {
        // Record the counts for each variable
        int[] varCount = new int[iConverter.length()];
        // Counts how many scopes mention each variable, indexed by converter position.
        for (Scope iScope : iScopes) {
            for (Var iVar : iScope.variables())
                varCount[iConverter.index(iVar)]++;
        }
        ArrayList<int[]> partition = new ArrayList<int[]>();
        for (Collection<Var> iVarSet : iPartition) {
            ArrayList<Integer> shared = new ArrayList<Integer>();
            // Within each block, a variable in at most one scope becomes its own singleton block.
            // The rest form one shared block placed after those singletons, and block order
            // follows iPartition. Example: for {a,b,c} with only a in a single scope, the result
            // is [a] then [b,c].
            for (int iVar : iConverter.sortedIndices(iVarSet)) {
                if (varCount[iVar] <= 1)
                    partition.add(new int[] { iVar });
                else
                    shared.add(iVar);
            }
            if (!shared.isEmpty())
                partition.add(Util.toIntArray(shared));
        }
        // Turn the integer partition into int arrays
        int[][] intPartition = partition.toArray(new int[partition.size()][]);
        // Compute the best elimination order
        Eoe.Result<int[]> bestOrder = null;
        // The moral graph is built once and shared by every algorithm and iteration.
        int[][] moralGraph = CoreUtil.integerMoralGraph(iConverter, CoreUtil.moralGraph(iScopes));
        int[] cardinalities = iConverter.cardinalities();
        // Run each algorithm for its number of iterations
        for (int n = 0; n < iAlgs.length; n++) {
            Eoe.Result<int[]> potentialBest = iAlgs[n].order(iRandom, cardinalities, moralGraph, intPartition, iAlgIters[n], iScr, iMxWg,
                    iUseDet);
            // A later result replaces the best only when compareTo returns -1, so ties keep the
            // earlier algorithm. Once a result exists, a null from a later algorithm never
            // replaces it.
            if ((bestOrder == null) || ((potentialBest != null) && (potentialBest.fScore.compareTo(bestOrder.fScore) == -1)))
                bestOrder = potentialBest;
        }
        // If the order is null, then return null, else create the correspond Var order
        return bestOrder==null ? null : new Eoe.Result<List<Var>>(bestOrder, iConverter.srcList(bestOrder.fOrder));
    }

    /**
     * Generate an elimination order that respects the partition and the order
     * cannot go beyond a partition gap.
     * 
     * @param aRandom
     * @param aConverter
     * @param potList
     * @param aPartition
     * @param aIsShared
     * @param aScoreFunction
     * @param aMinimumWeight
     * @return The elimination ordering
     * @throws Exception
     */
    public abstract Eoe.Result<List<Var>> generate(Random aRandom, Converter<Var> aConverter, List<? extends Scope> potList,
            List<Set<Var>> aPartition, boolean aIsShared, Eos aScoreFunction, Comparable aMinimumWeight) throws Exception;

    public Eoe.Result<List<Var>> generate(Random aRandom, Converter<Var> aConverter, List<? extends Scope> potList,
            Set<Var> aVarSet, boolean aIsShared, Eos aScoreFunction, Comparable aMinimumWeight) throws Exception {
        // A single set is a one-block partition, so the order inside it is unconstrained.
        List<Set<Var>> partition = Collections.singletonList(aVarSet);
        return generate(aRandom, aConverter, potList, partition, aIsShared, aScoreFunction, aMinimumWeight);
    }

    public Eoe.Result<List<Var>> generate(Random aRandom, Converter<Var> aConverter, List<? extends Scope> potList, Set<Var> aVarSet)
            throws Exception {
        // Defaults are a shared block, a score of tabular elimination slots counted in nodes, and
        // a null minimum weight.
        return generate(aRandom, aConverter, potList, aVarSet, true,
                new EoStrategyTabularEliminationSlots(aConverter, (List) potList, BeCounts.ScoreType.NODES, Scope.SCOPE_COMPARATOR_FULL), null);
    }

    public List<Var> generateSimple(Random aRandom, Converter<Var> aConverter, List<? extends Scope> potList, Set<Var> aVarSet)
            throws Exception {
        // The score is discarded. A null result from generate makes this throw.
        return generate(aRandom, aConverter, potList, aVarSet).fOrder;
    }

}
