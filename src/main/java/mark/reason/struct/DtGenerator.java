package mark.reason.struct;

import java.util.List;
import java.util.Random;

import mark.core.rdag.Dtree;
import mark.inf.core.Converter;
import mark.reason.core.Scope;
import mark.reason.core.Var;

/**
 * Generates a DTree from a list of scopes
 *
 */
public interface DtGenerator {

  /**
   * Generate a d-tree over the given scopes
   *
   * @param random
   * @param converter
   * @param scopes
   * @return The generated tree
   * @throws Exception
   */
  public Dtree<Scope> generate(Random random, Converter<Var> converter, List<? extends Scope> scopes) throws Exception;

}
