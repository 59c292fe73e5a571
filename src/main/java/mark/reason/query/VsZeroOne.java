/*
 * Picks the last variable of every pot whose probabilities are all zero or one, tested with the
 * space's encode operation. The enum instance forwards select and ignores random and converter.
 */
package mark.reason.query;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public enum VsZeroOne implements Vs, CliObject {

    INSTANCE;

    public static HashSet<Var> lastVarsOfZeroOne(Space space, List<Pot> scopes) throws Exception {
        // Pots that share a last variable add it only once, and an empty pot list gives an empty
        // set.
        HashSet<Var> set = new HashSet<Var>();
        for (Pot pot : scopes)
            if (pot.allProbabilitiesZeroOrOne(space.encodeOp()))
                set.add(pot.lastVariable());
        return set;
    }

    @Override
    public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
        return VsZeroOne.lastVarsOfZeroOne(space, pots);
    }

}
