/*
 * Models an immutable logic gate with a name, a type, ordered input gates and a set of possible
 * faults. The static helpers work on whole circuits: they find gates with no inputs, gates that
 * feed no other gate, and rebuild a circuit without FROM and BUFF pass-through gates. evaluate
 * computes a gate's 0/1 output from 0/1 input values.
 */
package mark.inf.gate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Gate 
{
  public static final String HEALTHY_STRING = "healthy";
  public static final String STUCK_AT_ZERO_STRING = "stuckAtZero";
  public static final String STUCK_AT_ONE_STRING = "stuckAtOne";
  
  public static final String FALSE_NAME = "F";
  public static final String TRUE_NAME = "T";
  /**
   * Index 0 is false and index 1 is true, matching the 0/1 values used by evaluate.
   */
  public static final List<String> DOMAIN_NAMES;
  static {
    List<String> l = new ArrayList<String>();
    l.add(FALSE_NAME);
    l.add(TRUE_NAME);
    DOMAIN_NAMES = Collections.unmodifiableList(l);
  }
  
  public static final Comparator<Gate> NAME_COMPARATOR = new Comparator<Gate>() {
    public int compare(Gate g1, Gate g2)
    {
      return g1.name().compareTo(g2.name());
    }
  };
  
  /**
   * Format: name, type, health set, then "inputs:" followed by each input's name.
   */
  public String toString()
  {
    StringBuffer ret = new StringBuffer();
    ret.append(fName);
    ret.append(" ");
    ret.append(fType);
    ret.append(" ");
    ret.append(fHealthSet);
    ret.append(" inputs:");
    for (int i = 0; i < fInputs.size(); ++i) {
      ret.append(" ");
      ret.append(fInputs.get(i).name());
    }
    return ret.toString();
  }
  
  private String fName;
  private GateType fType;
  private List<Gate> fInputs;
  private GateHealth fHealthSet;
  
  public String name()
  {
    return fName;
  }
  public GateType type()
  {
    return fType;
  }
  public List<Gate> inputs()
  {
    return fInputs;
  }
  public GateHealth healthSet()
  {
    return fHealthSet;
  }
  
  public Gate(String name, GateType type, List<Gate> inputs, GateHealth healthSet)
  {
    fName = name;
    fType = type;
    // The input list is copied and wrapped as unmodifiable, so later changes to the caller's list
    // have no effect.
    fInputs = Collections.unmodifiableList(new ArrayList<Gate>(inputs));
    fHealthSet = healthSet;
  }
  
  /**
   * Gates with an empty input list, which includes INPUT, LOW and HIGH gates.
   */
  public static HashSet<Gate> inputs(Collection<Gate> gates)
  {
    HashSet<Gate> ret = new HashSet<Gate>(gates);
    for (Gate gate : gates) {
      if (gate.inputs().size() != 0) {
        ret.remove(gate);
      }
    }
    return ret;
  }
  
  /**
   * Gates that no gate in the collection uses as an input.
   */
  public static HashSet<Gate> outputs(Collection<Gate> gates)
  {
    HashSet<Gate> ret = new HashSet<Gate>(gates);
    for (Gate gate : gates) {
      for (Gate input : gate.inputs()) {
        ret.remove(input);
      }
    }
    return ret;
  }
  
  /**
   * Each remaining gate's inputs are rewired to the first gate reached that is neither FROM nor
   * BUFF, and the FROM and BUFF gates themselves are left out of the result.
   */
  public static HashSet<Gate> stripFromAndBuff(Collection<Gate> gates)
  {
    // get map from all gates to their non FROM, non BUFF drivers.
    HashMap<Gate,Gate> gateToDriver = new HashMap<Gate,Gate>();
    for (Gate gate : gates) {
      
      Gate driver = gate;
      // Pass-through chains are followed through the first input only.
      while (driver.fType == GateType.FROM || driver.fType == GateType.BUFF) {
        driver = driver.fInputs.get(0);
      }
      
      gateToDriver.put(gate, driver);
    }
    
    // build new gates.
    HashMap<Gate, Gate> gateToNewGate = new HashMap<Gate,Gate>();
    for (Gate gate : gates) {
      if (gate.fType == GateType.FROM || gate.fType == GateType.BUFF) {
        continue;
      }
      
      rebuild(gate, gateToDriver, gateToNewGate);
    }
    
    // Return the rebuilt gates rather than the originals.
    return new HashSet<Gate>(gateToNewGate.values());
  }
  
  /**
   * Memoized in gateToNewGate, so a driver shared by several gates is rebuilt once and its new
   * object is shared. Inputs are built before the gate because gates are immutable.
   */
  private static Gate rebuild(Gate gate, HashMap<Gate,Gate> gateToDriver,
      HashMap<Gate,Gate> gateToNewGate)
  {
    Gate ret = gateToNewGate.get(gate);
    if (ret == null) {
      final List<Gate> newInputs = new ArrayList<Gate>();
      for (Gate input : gate.fInputs) {
        newInputs.add(rebuild(gateToDriver.get(input), gateToDriver, gateToNewGate));
      }
      ret = new Gate(gate.name(), gate.type(), newInputs, gate.healthSet());
      gateToNewGate.put(gate, ret);
    }
    return ret;
  }
  
  /**
   * Inputs are 0 or 1. With no inputs, AND gives 1 and OR gives 0. XOR returns the parity of the
   * ones, so 1,1,0 gives 0; XNOR starts at 1 and gives the inverse. BUFF, NOT and FROM read only
   * the first value.
   */
  public static int evaluate(GateType gateType, int... inputVals) throws Exception
  {
    switch (gateType) {
    case INPUT:
      throw new Exception("Cannot evaluate input!");
    case LOW:
      return 0;
    case HIGH:
      return 1;
    case AND:
      for (int val : inputVals) {
        if (val == 0) return 0;
      }
      return 1;
    case NAND:
      for (int val : inputVals) {
        if (val == 0) return 1;
      }
      return 0;
    case OR:
      for (int val : inputVals) {
        if (val == 1) return 1;
      }
      return 0;
    case NOR:
      for (int val : inputVals) {
        if (val == 1) return 0;
      }
      return 1;
    case XOR:
    {
      int ret = 0;
      for (int val : inputVals) {
        if (val == 1) {
          ret = 1 - ret;
        }
      }
      return ret;
    }
    case XNOR:
    {
      int ret = 1;
      for (int val : inputVals) {
        if (val == 1) {
          ret = 1 - ret;
        }
      }
      return ret;
    }
    case BUFF:
      return inputVals[0];
    case NOT:
      return 1 - inputVals[0];
    case FROM:
      return inputVals[0];
    default:
      throw new Exception("Unknown gate type!");
    }
  }
  
  public int evaluate(int... inputVals) throws Exception
  {
    return evaluate(type(), inputVals);
  }
  
  public static final String VAR_NAME_HEALTH_STRING = "VarIsHealth";
  /**
   * Example: "G_7_a" becomes "G_7_a_VarIsHealth".
   */
  public static String healthVarName(String gateName)
  {
    return gateName + '_' + VAR_NAME_HEALTH_STRING;
  }
}
