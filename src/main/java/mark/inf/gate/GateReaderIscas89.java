/*
 * Reads an ISCAS-89 circuit into linked Gate objects. The parser callback records each gate
 * without inputs, named after its output signal, with its input signal names. read then rebuilds
 * every gate depth-first with its real input gates, since Gate inputs are fixed at construction.
 * All gates are healthy.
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
import mark.inf.parse.AbstractIscas89Parser;

/**
 * Stateless singleton; each read builds its own Helper.
 */
public enum GateReaderIscas89 implements GateReader, CliObject
{
  INSTANCE;
  
  private static class Helper extends AbstractIscas89Parser
  {
    ArrayList<Gate> fGatesWithoutInputs;
    HashMap<Gate, ArrayList<String>> fGateWithoutInputsToInputIscasNames;
    HashMap<String, Gate> fIscasNameToGateWithoutInputs;
    
    public Helper(Reader r)
    {
      super(r);
      fGatesWithoutInputs = new ArrayList<Gate>();
      fGateWithoutInputsToInputIscasNames = new HashMap<Gate, ArrayList<String>>();
      fIscasNameToGateWithoutInputs = new HashMap<String, Gate>();
    }
    
    /**
     * Inputs are looked up by output signal name, so a repeated output name replaces the earlier
     * gate in the lookup map.
     */
    protected void finishedGate(String outputName,GateType type, List inputNames)
    {
      // Example: output "N22" gives gate "G_N22".
      final Gate gateWithNoInputs = new Gate("G_" + outputName, type, Collections.EMPTY_LIST, GateHealth.ALWAYS_HEALTHY);
      fGatesWithoutInputs.add(gateWithNoInputs);
      fGateWithoutInputsToInputIscasNames.put(gateWithNoInputs, new ArrayList<String>(inputNames));
      fIscasNameToGateWithoutInputs.put(outputName, gateWithNoInputs);
    }
    
    /**
     * Output declarations are ignored; only gate definitions shape the result.
     */
    protected void finishedOutput(String name)
    {
      // outputs are not tracked.
    }
  }
  
  /**
   * Depth-first: inputs are rebuilt before the gate, and the memo map keeps one rebuilt object per
   * placeholder.
   */
  private void process(final HashMap<Gate,Gate> gateWithoutInputsToGateWithInputs, final Gate gateWithoutInputs, final HashMap<Gate, ArrayList<String>> gateWithoutInputsToInputIds, final HashMap<String, Gate> idToGateWithoutInputs)
  {
    if (gateWithoutInputsToGateWithInputs.containsKey(gateWithoutInputs)) {
      return;
    }
    final ArrayList<Gate> inputs = new ArrayList<Gate>();
    for (String inputId : gateWithoutInputsToInputIds.get(gateWithoutInputs)) {
      final Gate input = idToGateWithoutInputs.get(inputId);
      process(gateWithoutInputsToGateWithInputs, input, gateWithoutInputsToInputIds, idToGateWithoutInputs);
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
      process(gateWithoutInputsToGateWithInputs, g, helper.fGateWithoutInputsToInputIscasNames, helper.fIscasNameToGateWithoutInputs);
    }
    
    // Returns only the rebuilt gates, never the placeholders.
    return new HashSet<Gate>(gateWithoutInputsToGateWithInputs.values());
  }
  
  /**
   * The reader is closed in finally, even when parsing throws.
   */
  public HashSet<Gate> read(File file) throws Exception 
  {
    final Reader in = new FileReader(file);
    try {
      return read(in);
    } finally {
      in.close();
    }
  }
}
