/*
 * Produces an elimination order that sorts every converter variable by name and ignores
 * randomness, scopes and scoring. One shared instance is exposed, and generation with a partition
 * is refused.
 */
package mark.reason.struct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

import mark.core.shell.CliObject;
import mark.core.util.Singleton;
import mark.inf.core.Converter;
import mark.inf.eo.Eoe;
import mark.inf.eo.Eos;
import mark.reason.core.Scope;
import mark.reason.core.Var;

public class EoGeneratorAlphabetical extends EoGenerator implements CliObject, Singleton {
  
  private EoGeneratorAlphabetical() {}
  
  public static final EoGeneratorAlphabetical INSTANCE = new EoGeneratorAlphabetical();
  
  @Override
  public Eoe.Result<List<Var>> generate(Random aRandom, Converter<Var> aConverter, List<? extends Scope> potList,
      List<Set<Var>> aPartition, boolean aIsShared, Eos aScoreFunction, Comparable aMinimumWeight) throws Exception {
    // The base set-based generate overloads route here, so they fail too. Only the overridden
    // generateSimple works.
    throw new Exception("Does not support a partition!");
  }

  @Override
  public List<Var> generateSimple(Random aRandom, Converter<Var> aConverter, List<? extends Scope> potList, Set<Var> aElimVars)
      throws Exception {
    // The order always covers all sources, so a set that misses any of them is refused. Extra
    // variables in the set are ignored.
    if (!aElimVars.containsAll(aConverter.sources()))
      throw new Exception("Must specify all variables!");
    ArrayList<Var> orderedVar = new ArrayList<Var>(aConverter.sources());
    Collections.sort(orderedVar, Var.NAME_COMPARATOR);
    return orderedVar;
  }

}
