package mark.inf.be;

import java.util.Set;

/**
 * Called repeatedly per scope; index bookkeeping assumes the same set each time.
 */
public interface BeCallbackVariables<V,S> {

  // Returns the variables of a given scope.
  Set<V> apply(S scope) throws Exception;

}
