package mark.reason.struct;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.core.util.Util;
import mark.inf.core.Converter;
import mark.inf.eo.Eoe;
import mark.inf.eo.EoeMindegree;
import mark.inf.eo.EoeMinfillUnweighted;
import mark.inf.eo.EoeMinfillWeighted;
import mark.inf.eo.EoeMinsize;
import mark.inf.eo.Eos;
import mark.reason.core.Scope;
import mark.reason.core.Var;

/**
 * Elimination order generator that keeps the best result of several elimination heuristics
 */
public class EoGeneratorInf extends EoGenerator implements CliObject {

    /** The way of generation the elimination order for subsets of variables */
    private Eoe fEoes[];
    /** The number of iterations to run the algorithms for */
    private int[] fNumIterations;

    /**
     * Create an object from parameters
     *
     * @param aHead
     *            ignored
     * @param aParameters
     *            pairs of Eoe's -- 0=Eoe, 1=number of iterations
     * @return an object of this class
     * @throws Exception
     *             if something is wrong with the configuration
     */
    public static Object create(Object[] aHead, Object[] aParameters) throws Exception {
        CliUtil.CheckParameters(0, aHead, -1, aParameters);
        // At least one algorithm pair is required.
        if (aParameters.length < 1)
            throw new Exception("Expecting \u2265 1 elimination descriptions");
        ArrayList<Eoe> algs = new ArrayList<Eoe>();
        ArrayList<Integer> iters = new ArrayList<Integer>();
        for (Object parameter : aParameters) {
            // Each parameter is a two-element list holding an Eoe cli node and an iteration count.
            // For example, a count of "20" runs that algorithm 20 times.
            List<?> iParam = (List<?>)parameter;
            if (iParam.size() != 2)
                throw new Exception("Elimination description must have two parameters");
            algs.add((Eoe)CliUtil.cli2(iParam.get(0)));
            // A count that is not an integer makes parseInt throw.
            iters.add(Integer.parseInt((String)iParam.get(1)));
        }
        return new EoGeneratorInf(algs.toArray(new Eoe[algs.size()]), Util.toIntArray(iters));
    }

    /**
     * The constructor
     *
     * @param aIntHeuristsAlgs
     * @param aNumInts
     */
    public EoGeneratorInf(Eoe[] aIntHeuristsAlgs, int[] aNumInts) {
        // fEoes[n] runs fNumIterations[n] times. eliminationOrder indexes the counts by the
        // algorithm's position, so a shorter count array throws.
        fEoes = aIntHeuristsAlgs;
        fNumIterations = aNumInts;
    }

    /** {@inheritDoc} */
    @Override
    public Eoe.Result<List<Var>> generate(Random aRandom, Converter<Var> aConverter, List<? extends Scope> potList, List<Set<Var>> aPartition,
            boolean aIsShared, Eos aScoreFunction, Comparable aMinimumWeight) throws Exception {
        return eliminationOrder(fEoes, fNumIterations, aRandom, aConverter, potList, aPartition, aScoreFunction, aMinimumWeight,
                aIsShared);
    }

    /**
     * @return Alternate constructor that includes minfill weighted and minfill
     *         unweighted
     */
    public static EoGeneratorInf minfill(int aNumInts) {
        // Both minfill variants run the same number of iterations, and the better scoring result
        // is kept.
        Eoe[] inhHeurs = new Eoe[] { new EoeMinfillUnweighted(), new EoeMinfillWeighted() };
        int[] iIterations = new int[] { aNumInts, aNumInts };
        return new EoGeneratorInf(inhHeurs, iIterations);
    }

    /**
     * @return Alternate constructor that uses minfill weights
     */
    public static EoGeneratorInf minfillWeighted(int aNumInts) {
        // With a single heuristic, the result is the best of its aNumInts runs.
        Eoe[] inhHeurs = new Eoe[] { new EoeMinfillWeighted() };
        int[] iIterations = new int[] { aNumInts };
        return new EoGeneratorInf(inhHeurs, iIterations);
    }

    /**
     * @return Alternate constructor that uses minfill unweighted
     */
    public static EoGeneratorInf minfillUnweighted(int aNumInts) {
        Eoe[] inhHeurs = new Eoe[] { new EoeMinfillUnweighted() };
        int[] iIterations = new int[] { aNumInts };
        return new EoGeneratorInf(inhHeurs, iIterations);
    }

    /**
     * @return Alternate constructor that uses minsize
     */
    public static EoGeneratorInf minsize(int aNumInts) {
        Eoe[] inhHeurs = new Eoe[] { new EoeMinsize() };
        int[] iIterations = new int[] { aNumInts };
        return new EoGeneratorInf(inhHeurs, iIterations);
    }

    /**
     * @return Alternate constructor that uses mindegree
     */
    public static EoGeneratorInf mindegree(int aNumInts) {
        Eoe[] inhHeurs = new Eoe[] { new EoeMindegree() };
        int[] iIterations = new int[] { aNumInts };
        return new EoGeneratorInf(inhHeurs, iIterations);
    }

}
