/*
 * Costs an elimination order step by step: reset to a prefix, extend with variables, then finish.
 */
package mark.inf.eo;

public interface Eos<T extends Comparable<T>>
{
  public T resetPrefix(final int[] orderPrefix) throws Exception;
  public void resetCurrent();
  public T addVarToCurrent(final int[] orderPrefix, final int var) throws Exception;
  public T combineAtEnd() throws Exception;
}
