/*
 * Picks query variables as the last variable of each root scope in the pot list. The enum's single
 * instance forwards select to the static helper and ignores random, space and converter.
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
 * Selects the last variables of all root scopes
 */
public enum VsRoot implements Vs, CliObject {

  INSTANCE;

  public static <T extends Scope> HashSet<Var> rootVars(List<T> scopes) {
    // Root scopes sharing a last variable add it only once, and an empty list gives an empty set.
    HashSet<Var> set = new HashSet<Var>();
    for (Scope aScope : scopes)
      if (aScope.root())
        set.add(aScope.lastVariable());
    return set;
  }

  @Override
  public HashSet<Var> select(Random random, Space space, Converter<Var> converter, List<Pot> pots) throws Exception {
    return VsRoot.rootVars(pots);
  }

}
