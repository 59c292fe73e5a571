/*
 * Callback that merges a bucket of scopes into one new scope.
 */
package mark.inf.be;

import java.util.List;

public interface BeCallbackCombine<V,S> {
  S apply(List<S> scopes, V var, int idx, int total) throws Exception;
}
