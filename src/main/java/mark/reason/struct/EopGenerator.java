/*
 * Declares producing an ordered list of variable sets from a Converter and a list of scopes.
 */
package mark.reason.struct;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mark.inf.core.Converter;
import mark.reason.core.Scope;
import mark.reason.core.Var;

public interface EopGenerator {

  public ArrayList<Set<Var>> generate(Converter<Var> rConversion, List<? extends Scope> rScopes)
      throws Exception;

}
