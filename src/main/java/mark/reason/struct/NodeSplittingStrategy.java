/*
 * Declares rewriting scopes into approximate scopes under a bound on cluster size, given as a log2
 * value. The result reports the bound actually reached, and the copies of each variable go into a
 * map the caller supplies.
 */
package mark.reason.struct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mark.inf.core.Converter;
import mark.reason.core.Scope;
import mark.reason.core.Var;

public interface NodeSplittingStrategy {

  public class Result<T extends Scope> {

    public ArrayList<T> fScopes;
    public double fLog2MaxClusterAchieved;

  }

  public <T extends Scope> Result<T> constructApproximateScopes(Random rRng,
      Converter<Var> rConversion, List<T> rInputScopes, Map<Var, Var[]> rVarToCopies,
      double rLog2MaxCluster) throws Exception;

}
