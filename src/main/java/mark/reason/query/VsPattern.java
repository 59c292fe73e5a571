package mark.reason.query;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class VsPattern implements Vs, CliObject {

    /**
     * Create variable selection strategy from a variable name pattern.
     *
     * @param head       head tokens
     * @param parameters parameters ([0] regular expression string)
     * @return created VsPattern variable selection strategy object
     * @throws Exception if failed to create VsPattern
     */
    public static Object create(Object[] head, Object[] parameters) throws Exception {
        CliUtil.CheckParameters(0, head, 1, parameters);
        return new VsPattern((String)parameters[0]);
    }

    private Pattern fPattern;

    public VsPattern(String aPattern) {
        // Compiled once here, so a malformed expression fails when the strategy is created rather
        // than at selection time.
        fPattern = Pattern.compile(aPattern);
    }

    public static HashSet<Var> select(Pattern pattern, Converter<Var> converter, List<Pot> pots) {
        HashSet<Var> set = new HashSet<Var>();
        // matches() needs the whole variable name to fit the expression, not just part of it. Only
        // the names of converter sources are used to decide.
        for (Var var : converter.sources())
            if (pattern.matcher(var.name()).matches())
                set.add(var);
        return set;
    }

    @Override
    public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
        return VsPattern.select(fPattern, converter, pots);
    }

}
