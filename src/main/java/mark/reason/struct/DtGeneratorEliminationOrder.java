package mark.reason.struct;

import java.util.List;
import java.util.Random;

import mark.core.rdag.Dtree;
import mark.core.shell.CliObject;
import mark.core.shell.CliUtil;
import mark.inf.core.Converter;
import mark.reason.core.Scope;
import mark.reason.core.Var;

/**
 * Generate a Bucket tree from a network via an Elimination Order
 */
public class DtGeneratorEliminationOrder implements DtGenerator, CliObject {

  // Instance Variables:

  /**
   * The elimination order type
   */
  private EoGenerator fEoe;

  // Constructor:

  /**
   * De facto constructor
   *
   * @param aEoe
   */
  public DtGeneratorEliminationOrder(EoGenerator aEoe) {
    fEoe = aEoe;
  }

  // Public Methods:

  /**
   * Generate a Bucket tree from a network via an Elimination Order
   *
   * @return The bucket tree
   */
  @Override
  public Dtree<Scope> generate(Random aRandom, Converter<Var> aConverter, List<? extends Scope> aScopeList) throws Exception {
    // Every converter source is passed as a variable to eliminate, so the order covers all
    // variables. The scopes are then combined into one tree in that order.
    return DtreeScopeUtils.construct(aScopeList, fEoe.generateSimple(aRandom, aConverter, aScopeList, aConverter.sources()));
  }

  /**
   * Create from paramters
   *
   * @param aHead ignored
   * @param aParameters [0] cli node EoGenerator
   * @return created object
   * @throws Exception if parameters are bad
   */
  public static Object create(Object[] aHead, Object[] aParameters) throws Exception {
    CliUtil.CheckParameters(0, aHead, 1, aParameters);
    // Parameter 0 must resolve to an EoGenerator, or the cast throws.
    return new DtGeneratorEliminationOrder((EoGenerator) CliUtil.cli2(aParameters[0]));
  }

}
