/*
 * Turns name/value string pairs into variable/value evidence. It rejects unknown variables, values
 * outside a variable's domain names, and conflicting repeats. parseAssignment builds a fresh map
 * through augmentAssignment, which relies on parseVarVals.
 */
package mark.reason.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mark.core.util.Pair;
import mark.inf.core.Converter;
import mark.reason.core.Var;

public class EvReaderUtil {

	public static ArrayList<Pair<Var, Double>> parseVarVals(List<Pair<String, String>> varVal,
			Converter<Var> varConverter) throws Exception {

		ArrayList<Pair<Var, Double>> varValue = new ArrayList<Pair<Var, Double>>();
		for (Pair<String, String> pair : varVal) {

			String varName = pair.elem0;
			// Names are resolved through varConverter, and a null result is treated as an unknown
			// variable.
			Var observedVar = varConverter.src(varName);
			if (observedVar == null)
				throw new Exception("Unrecognized variable " + varName);

			String valueName = pair.elem1;
			if (!observedVar.domainNames().contains(valueName))
				throw new Exception("Unrecognized value " + valueName + " for variable " + varName);

			// Because domainNames is checked first, stringToDomainElement only receives names the
			// variable lists.
			double v = observedVar.stringToDomainElement(valueName);
			varValue.add(new Pair<Var, Double>(observedVar, v));
		}
		return varValue;
	}

	public static void augmentAssignment(List<Pair<String, String>> varVal, Converter<Var> varConverter,
			Map<Var, Double> assignment) throws Exception {
		for (Pair<Var, Double> varValue : parseVarVals(varVal, varConverter)) {
			Var var = varValue.elem0;
			double value = varValue.elem1;
			// A pair repeated with the same value is accepted; a different value throws. Pairs
			// (X,a),(X,a) leave one X entry, while (X,a),(X,b) fail. The map is changed in place,
			// so entries put before the throw remain.
			if (assignment.containsKey(var) && assignment.get(var) != value) {
				throw new Exception("Contradictory evidence for variable " + var.name());
			}
			assignment.put(var, value);
		}
	}

	public static HashMap<Var, Double> parseAssignment(List<Pair<String, String>> varVal, Converter<Var> varConverter)
			throws Exception {
		HashMap<Var, Double> assignment = new HashMap<Var, Double>();
		augmentAssignment(varVal, varConverter, assignment);
		return assignment;
	}
}
