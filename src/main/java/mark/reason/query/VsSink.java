/*
 * Picks sink variables by starting from all converter sources and removing any variable that
 * appears in a scope at a position other than last. Sources that appear in no scope stay in the
 * result.
 */
package mark.reason.query;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.reason.core.Scope;
import mark.reason.core.Var;
import mark.reason.net.Pot;

/**
 * A sink query variable only appears as the last variable in the scopes of a Bayesian networks
 */
public enum VsSink implements Vs, CliObject {

  INSTANCE;

  public static <T extends Scope> HashSet<Var> sinkVars(Converter<Var> converter, List<T> scopes) throws Exception {
    HashSet<Var> set = new HashSet<Var>(converter.sources());
    for (Scope aScope : scopes)
      for (Var var : aScope.variables())
        if (var != aScope.lastVariable())
          set.remove(var);
    return set;
  }

  @Override
  public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
    return VsSink.sinkVars(converter, pots);
  }

}
