package mark.inf.parse;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mark.inf.gate.GateType;

/**
 * Reads an ISCAS-85 ".isc" netlist and reports each line of the circuit through finishedGate, in
 * file order. Lines starting with '*' are comments. A gate line reads
 * "address name type fanout fanin [>sa0] [>sa1]" and is followed, when fanin is positive, by
 * line(s) holding the fanin addresses. A fanout branch reads "address name from stem [>sa0] [>sa1]"
 * and is reported as FROM with the stem's address as its single input. For example:
 *
 * <pre>
 *     3     3gat inpt    2   0 >sa0 >sa1
 *     8     8fan from     3gat      >sa1
 *    10    10gat nand    1   2      >sa1
 *      1     8
 * </pre>
 *
 * The whole file is read before the first callback, so a branch may name a stem defined after it.
 * The format holds no test numbers, so testNum0 and testNum1 are always -1.
 */
public abstract class AbstractIscas85Parser
{
  private static final String[] TYPE_NAMES = {"inpt", "and", "nand", "or", "nor", "xor", "xnor", "not", "buff", "from"};
  private static final GateType[] TYPES = {GateType.INPUT, GateType.AND, GateType.NAND, GateType.OR, GateType.NOR,
      GateType.XOR, GateType.XNOR, GateType.NOT, GateType.BUFF, GateType.FROM};

  /** One parsed line; a fanout branch keeps its stem's name until all names are known. */
  private static class Line
  {
    int fId;
    String fName;
    GateType fType;
    List<Integer> fInputIds = new ArrayList<Integer>();
    String fStem;
    boolean fStuckAtZero;
    boolean fStuckAtOne;
    String fWhere;
  }

  private final BufferedReader fReader;
  private int fLineNumber = 0;
  private String fLineText;

  protected AbstractIscas85Parser(Reader reader)
  {
    fReader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
  }

  /**
   * Called once per gate or fanout branch. stuckAtZero and stuckAtOne tell whether the line lists
   * the fault ">sa0" or ">sa1".
   */
  protected abstract void finishedGate(int id, String name, GateType type, List<Integer> inputIds,
      boolean stuckAtZero, boolean stuckAtOne, int testNum0, int testNum1);

  public void parse() throws Exception
  {
    final List<Line> lines = new ArrayList<Line>();
    final HashMap<String, Line> nameToLine = new HashMap<String, Line>();
    String[] fields;
    while ((fields = nextFields()) != null) {
      final Line line = new Line();
      line.fWhere = where();
      line.fId = parseInt(fields[0], line.fWhere);
      line.fName = fields[1];
      line.fType = type(fields[2], line.fWhere);
      int next;
      int fanin = 0;
      if (line.fType == GateType.FROM) {
        line.fStem = fields[3];
        next = 4;
      } else {
        fanin = parseInt(fields[4], line.fWhere);
        next = 5;
      }
      for (; next < fields.length; ++next) {
        if (fields[next].equalsIgnoreCase(">sa0")) {
          line.fStuckAtZero = true;
        } else if (fields[next].equalsIgnoreCase(">sa1")) {
          line.fStuckAtOne = true;
        } else {
          throw new Exception(line.fWhere + ": unexpected \"" + fields[next] + "\"");
        }
      }
      // The fanin addresses may span several lines.
      while (line.fInputIds.size() < fanin) {
        final String[] ids = nextFields();
        if (ids == null) {
          throw new Exception(line.fWhere + ": the file ends before its " + fanin + " fanin addresses");
        }
        for (String id : ids) {
          line.fInputIds.add(parseInt(id, where()));
        }
      }
      nameToLine.put(line.fName, line);
      lines.add(line);
    }
    for (Line line : lines) {
      if (line.fStem != null) {
        final Line stem = nameToLine.get(line.fStem);
        if (stem == null) {
          throw new Exception(line.fWhere + ": unknown stem " + line.fStem);
        }
        line.fInputIds.add(stem.fId);
      }
    }
    for (Line line : lines) {
      finishedGate(line.fId, line.fName, line.fType, line.fInputIds, line.fStuckAtZero, line.fStuckAtOne, -1, -1);
    }
  }

  /** The white-space separated fields of the next line that is neither blank nor a comment, or null at the end. */
  private String[] nextFields() throws Exception
  {
    String text;
    while ((text = fReader.readLine()) != null) {
      ++fLineNumber;
      text = text.trim();
      fLineText = text;
      if (text.length() != 0 && !text.startsWith("*")) {
        return text.split("\\s+");
      }
    }
    return null;
  }

  private String where()
  {
    return "Line " + fLineNumber + " (\"" + fLineText + "\")";
  }

  private static int parseInt(String s, String where) throws Exception
  {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      throw new Exception(where + ": expected a number but found \"" + s + "\"");
    }
  }

  private static GateType type(String s, String where) throws Exception
  {
    for (int i = 0; i < TYPE_NAMES.length; ++i) {
      if (TYPE_NAMES[i].equalsIgnoreCase(s)) {
        return TYPES[i];
      }
    }
    throw new Exception(where + ": unknown gate type \"" + s + "\"");
  }
}
