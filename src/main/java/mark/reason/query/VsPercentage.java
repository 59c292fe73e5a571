package mark.reason.query;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import mark.core.math.Space;
import mark.core.math.Util;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.reason.core.Var;
import mark.reason.net.Pot;

public class VsPercentage implements Vs, CliObject {

  /**
   * Extract a percentage of query variables
   *
   * @param head       head tokens
   * @param parameters parameters ([0] cli node of a Vs, [1] fraction of variables to keep)
   * @return created VsPercentage object
   * @throws Exception if cannot instantiate the object
   */
  public static Object create(Object[] head, Object[] parameters) throws Exception {
    CliUtil.CheckParameters(0, head, 2, parameters);
    return new VsPercentage((Vs) CliUtil.cli2(parameters[0]), Double.parseDouble((String) parameters[1]));
  }


  private Vs fVs;
  private double fPercent;

  public VsPercentage(Vs aVs, double aPercent) {
    fVs = aVs;
    fPercent = aPercent;
  }

  @Override
  public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
    // The inner strategy draws from the same random stream before the sample below does.
    HashSet<Var> set = fVs.select(random, space, converter, pots);
    // The kept count is truncated, so a fraction of 0.25 over 7 variables keeps 1 (7 * 0.25 =
    // 1.75). A fraction below 1/size keeps none.
    return new HashSet<Var>(Util.sampleUniform(random, (int)(set.size() * fPercent), set, false));
  }
}
