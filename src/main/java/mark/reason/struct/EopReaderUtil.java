/*
 * Turns lists of names into an ordered partition of a Converter's variables. It rejects empty
 * blocks, unknown names, repeated names and any variable left uncovered.
 */
package mark.reason.struct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mark.inf.core.Converter;
import mark.reason.core.Var;

public class EopReaderUtil {

  public static ArrayList<Set<Var>> variableOrderedPartition(String rContext,
      List<List<String>> rNameList, Converter<Var> rConversion) throws Exception {
    ArrayList<Set<Var>> partition = new ArrayList<Set<Var>>();
    HashSet<Var> used = new HashSet<Var>();
    for (List<String> names : rNameList) {
      if (names.size() == 0) {
        throw new Exception("Partition element cannot be empty in " + rContext);
      }
      // A single used set is shared across all blocks, so a variable named in two different blocks
      // is an error as well.
      ArrayList<Var> vlist = EoReaderUtil.variableList(rContext, names, rConversion, used);
      partition.add(new HashSet<Var>(vlist));
    }
    EoReaderUtil.checkAllVariables(rContext, rConversion, used);
    return partition;
  }

}
