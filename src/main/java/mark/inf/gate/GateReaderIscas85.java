/*
 * Reads an ISCAS-85 circuit into linked Gate objects. The parser callback records each gate
 * without inputs, together with its input ids and health flags. read then rebuilds every gate with
 * its real input gates through a depth-first process step, because a Gate cannot gain inputs after
 * construction. The rebuilt gates replace the placeholders in the returned set.
 */
package mark.inf.gate;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import mark.core.shell.CliObject;
import mark.inf.parse.AbstractIscas85Parser;

/**
 * Stateless singleton; each read builds its own Helper.
 */
public enum GateReaderIscas85 implements GateReader, CliObject
{
  INSTANCE;
  
  private static class Helper extends AbstractIscas85Parser
  {
    ArrayList<Gate> fGatesWithoutInputs;
    HashMap<Gate, ArrayList<Integer>> fGateWithoutInputsToInputIds;
    HashMap<Integer, Gate> fIdToGateWithoutInputs;
    
    Helper(Reader reader)
    {
      super(reader);
      fGatesWithoutInputs = new ArrayList<Gate>();
      fGateWithoutInputsToInputIds = new HashMap<Gate, ArrayList<Integer>>();
      fIdToGateWithoutInputs = new HashMap<Integer, Gate>();
    }
    
    /**
     * The health set follows from the two stuck flags; testNum0 and testNum1 are not used.
     */
    protected void finishedGate(int id, String name, GateType type, List inputIds, boolean stuckAtZero, boolean stuckAtOne, int testNum0, int testNum1)
    {
      final GateHealth gateHealth;
      if (!stuckAtZero && !stuckAtOne) {
        gateHealth = GateHealth.ALWAYS_HEALTHY;
      } else if (stuckAtZero && stuckAtOne) {
        gateHealth = GateHealth.STUCK_BOTH;
      } else {
        gateHealth = stuckAtZero ? GateHealth.STUCK_ZERO : GateHealth.STUCK_ONE;
      }
      // Names combine id and name, so id 10 and name "x" give "G_10_x".
      Gate gateWithNoInputs = new Gate("G_" + id + "_" + name, type, Collections.EMPTY_LIST, gateHealth);
      fGatesWithoutInputs.add(gateWithNoInputs);
      fGateWithoutInputsToInputIds.put(gateWithNoInputs, new ArrayList<Integer>(inputIds));
      fIdToGateWithoutInputs.put(id, gateWithNoInputs);
    }
  }
  
  /**
   * Depth-first: inputs are rebuilt before the gate. The map stops a placeholder from being
   * rebuilt twice, so a shared input becomes one shared object.
   */
  private void process(final HashMap<Gate,Gate> gateWithoutInputsToGateWithInputs, final Gate gateWithoutInputs, final HashMap<Gate, ArrayList<Integer>> gateWithoutInputsToInputIds, final HashMap<Integer, Gate> idToGateWithoutInputs)
  {
    if (gateWithoutInputsToGateWithInputs.containsKey(gateWithoutInputs)) {
      return;
    }
    final ArrayList<Gate> inputs = new ArrayList<Gate>();
    for (Integer inputId : gateWithoutInputsToInputIds.get(gateWithoutInputs)) {
      final Gate input = idToGateWithoutInputs.get(inputId);
      process(gateWithoutInputsToGateWithInputs, input, gateWithoutInputsToInputIds, idToGateWithoutInputs);
      // After the recursive call the input's rebuilt gate is in the map.
      inputs.add(gateWithoutInputsToGateWithInputs.get(input));
    }
    gateWithoutInputsToGateWithInputs.put(gateWithoutInputs,
        new Gate(gateWithoutInputs.name(), gateWithoutInputs.type(), inputs, gateWithoutInputs.healthSet()));
  }
  
  public HashSet<Gate> read(Reader in) throws Exception 
  {
    Helper helper = new Helper(in);
    helper.parse();
    
    HashMap<Gate,Gate> gateWithoutInputsToGateWithInputs = new HashMap<Gate,Gate>();
    
    for (Gate g : helper.fGatesWithoutInputs) {
      process(gateWithoutInputsToGateWithInputs, g, helper.fGateWithoutInputsToInputIds, helper.fIdToGateWithoutInputs);
    }
    
    // Only rebuilt gates are returned, never placeholders.
    return new HashSet<Gate>(gateWithoutInputsToGateWithInputs.values());
  }
  
  /**
   * The reader is closed in finally, even when parsing throws.
   */
  public HashSet<Gate> read(File file) throws Exception 
  {
    FileReader reader = new FileReader(file);
    try {
      return read(reader);
    } finally {
      reader.close();
    }
  }
}
