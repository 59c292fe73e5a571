/*
 * Holds checks shared by the readers. It turns lists of names into variables, rejecting names the
 * Converter does not know and repeated names. It also confirms that a collection covers every
 * variable of a Converter.
 */
package mark.reason.struct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import mark.core.util.Util;
import mark.inf.core.Converter;
import mark.reason.core.Var;

public class EoReaderUtil {

  public static void checkAllVariables(String rContext, Converter<Var> rConversion,
      Collection<Var> rVarCol) throws Exception {
    // Finds gaps by count alone, which relies on the collection holding only distinct Converter
    // variables, as variableList produces.
    if (rVarCol.size() != rConversion.length()) {
      throw new Exception("Missing variable(s) "
          + Util.sorted(Util.setDifference(rConversion.sources(), rVarCol), Var.NAME_COMPARATOR)
          + (rContext != null ? " in " + rContext : ""));
    }
  }

  public static ArrayList<Var> variableList(String rContext, List<String> rNameList,
      Converter<Var> rConversion, Set<Var> rUsed) throws Exception {
    ArrayList<Var> vlist = new ArrayList<Var>();
    for (String name : rNameList) {
      Var var = rConversion.src(name);
      if (var == null) {
        throw new Exception("Unrecognized variable " + name + " in " + rContext);
      } else if (rUsed.contains(var)) {
        throw new Exception("Variable " + name + " appears more than once in " + rContext);
      }
      rUsed.add(var);
      vlist.add(var);
    }
    return vlist;
  }

}
