/*
 * Supplies a variable order fixed at construction instead of computing one. Both generation paths
 * ignore the random source and the partition inputs, and they return or wrap the stored list.
 */
package mark.reason.struct;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.shell.CliObject;
import mark.inf.core.Converter;
import mark.inf.eo.Eoe;
import mark.inf.eo.Eos;
import mark.reason.core.CoreUtil;
import mark.reason.core.Scope;
import mark.reason.core.Var;

public class EoGeneratorSpecified extends EoGenerator implements CliObject {

  private ArrayList<Var> fOrder;

  public EoGeneratorSpecified(List<Var> rOrder) {
    // Copies the caller's list, so later changes to that list do not alter the stored order.
    fOrder = new ArrayList<Var>(rOrder);
  }

  @Override
  public Eoe.Result<List<Var>> generate(Random rng, Converter<Var> conversion,
      List<? extends Scope> rScopes, List<Set<Var>> rPartition, boolean rForgiving,
      Eos rOffsets, Comparable eoeID) throws Exception {
    return CoreUtil.eoResult(conversion, rScopes, fOrder, rForgiving, rOffsets, eoeID);
  }

  public List<Var> generateSimple(Random rng, List<? extends Scope> rScopes, Set<Var> rGroundVars)
      throws Exception {
    // Returns the stored list itself, not a copy, so changes made by a caller show up in later
    // calls.
    return fOrder;
  }

}
