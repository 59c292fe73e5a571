/*
 * Lists the fault sets a gate can have. For each set it gives the position of the healthy,
 * stuck-at-zero and stuck-at-one states within its domain, with -1 marking a state that cannot
 * occur.
 */
package mark.inf.gate;

import mark.core.util.OrderedSet;

public enum GateHealth
{
  ALWAYS_HEALTHY(0, -1, -1),
  STUCK_ZERO(0,1, -1, Gate.HEALTHY_STRING, Gate.STUCK_AT_ZERO_STRING),
  STUCK_ONE(0, -1, 1, Gate.HEALTHY_STRING, Gate.STUCK_AT_ONE_STRING),
  STUCK_BOTH(0,1,2, Gate.HEALTHY_STRING, Gate.STUCK_AT_ZERO_STRING, Gate.STUCK_AT_ONE_STRING);
  
  private int fHealthyIndex;
  private int fStuckZeroIndex;
  private int fStuckOneIndex;
  
  private OrderedSet<String> fHealthDomain;
  
  GateHealth(int healthyIndex, int stuckZeroIndex, int stuckOneIndex, String... healthDomain)
  {
    fHealthyIndex = healthyIndex;
    fStuckZeroIndex = stuckZeroIndex;
    fStuckOneIndex = stuckOneIndex;
    // ALWAYS_HEALTHY passes no names and so has a null domain.
    fHealthDomain = healthDomain.length == 0 ? null : new OrderedSet<String>(healthDomain);
  }
  
  public OrderedSet<String> domain()
  {
    return fHealthDomain;
  }
  
  public int healthyIndex()
  {
    return fHealthyIndex;
  }
  
  public int stuckZeroIndex()
  {
    return fStuckZeroIndex;
  }
  
  public int stuckOneIndex()
  {
    return fStuckOneIndex;
  }
}
