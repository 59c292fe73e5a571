package mark.reason.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mark.core.math.Util;

/**
 * Performs several computations relating to instantiations of an ordered set of variables
 * of possibly unequal domain sizes.
 */
public class Instantiation {

	/** Returns the cardinality array for vars. */
	public static int[] cardinalityArray(final Var[] vars) {
		final int[] result = new int[vars.length];
		for (int i = vars.length-1; i >= 0; --i) result[i] = vars[i].domainSize();
		return result;
	}
	
	/** Returns the cardinality array for vars. */
	public static int[] cardinalityArray(final List<Var> vars) {
		return cardinalityArray(vars.toArray(new Var[vars.size()]));
	}
	
	/**
	 * Returns the number of possible instantiations of vars,
	 * assuming that each variable assumes a number of values
	 * equal to its domain size.
	 */
	public static int numInstantiations(Var[] vars) {
		// The product can overflow int for large sets. For example, sizes 2, 3, 4 give 24.
		// logNumInstantiations gives 1 + 1.585 + 2 = 4.585 without overflow.
		int result = 1;
		for (Var var : vars)
			result *= var.domainSize();
		return result;
	}
	
	/** As numInstantiations, but returns the value in the log2 domain. */
	public static double logNumInstantiations(Var[] vars) {
		double result = 0;
		for (Var var : vars)
			result += Util.log2(var.domainSize());
		return result;
	}

	/** Returns the position of intArrayInstantiation with respect to J(vars). */
	public static int position(final Var[] vars,final int[] intArrayInstantiation) {
		int result = 0;
		if (intArrayInstantiation != null) {
			int multiplier = 1;
			// The last variable varies fastest. For example, sizes [2,3] and values [1,2] give 1*3
			// + 2 = 5.
			for (int i = vars.length-1; i >= 0; --i) {
				final int val = intArrayInstantiation[i];
				// A value of -1 adds nothing, so it counts like value 0. A null array gives
				// position 0.
				if (val != -1) result += val*multiplier;
				multiplier *= vars[i].domainSize();
			}
		}
		return result;
	}
	
	/** Returns the position of doubleEvidence with respect to J(vars). */
	public static int position(final Var[] vars,final Map<Var,Double> doubleEvidence) {
		int result = 0;
		if (doubleEvidence != null) {
			int multiplier = 1;
			for (int i = vars.length-1; i >= 0; --i) {
				final Var var = vars[i];
				final Double objectValue = doubleEvidence.get(var);
				if (objectValue != null)
					result += (int)(double)objectValue*multiplier;
				multiplier *= vars[i].domainSize();
			}
		}
		return result;		
	}

	/**
	 * Returns an int array instantiation with respect to vars, such that the value of vars[j]
	 * is (result mod cardinality(vars[j])) for all j.
	 */
	public static int[] intArrayInstantiation(Var[] vars,int result) {
		int[] answer = new int[vars.length];
		// This inverts position. For example, 5 with sizes [2,3] gives [1,2]. A position beyond
		// the count wraps in the first variable.
		for (int i = vars.length-1; i >= 0; --i) {
			int varDomainSize = vars[i].domainSize();
			answer[i] = result % varDomainSize;
			result /= varDomainSize;
		}
		return answer;
	}
	
	/**
	 * Returns a HashMap giving an instantiation to each variable in vars.
	 * This mapping corresponds to position p with respect to J(vars).
	 */
	public static HashMap<Var,Double> mapInstantiation(Var[] vars,int p) {
		HashMap<Var,Double> result = new HashMap<Var,Double>();
		for (int i = vars.length-1; i >= 0; --i) {
			int varDomainSize = vars[i].domainSize();
			result.put(vars[i],(double)(p%varDomainSize));
			p /= varDomainSize;
		}
		return result;
	}

	/**
	 * Converts evidence to an int array aligned with vars, with
	 * item set to -1 in areas where there is no corresponding evidence.
	 */
	public static int[] convertEvidenceToIntArray(Var[] vars,Map<Var,Double> doubleEvidence) {
		// With null evidence the array stays all zeros, not -1.
		int[] result = new int[vars.length];
		if (doubleEvidence != null) {
			for (int i = vars.length-1; i >= 0; --i) {
				final Var var = vars[i];
				Double objectValue = doubleEvidence.get(var);
				result[i] = (objectValue == null) ? -1 : (int)(double)objectValue;
			}
		}
		return result;
	}
	
	/** Converts int array conjunction to doubleEvidence. */
	public static HashMap<Var,Double> convertEvidenceToMap(Var[] vars,int[] conjunction) {
		HashMap<Var,Double> result = new HashMap<Var,Double>();
		if (conjunction != null) {
			for (int i = vars.length-1; i >= 0; --i)
				if (conjunction[i] != -1)
					result.put(vars[i], conjunction[i]+vars[i].minDomainElement());
		}
		return result;
	}

	/** Returns doubleEvidence as a string, with its variables sorted by name. */
	public static String partialWorldToString(Map<Var,Double> doubleEvidence) {
		StringBuffer sb = new StringBuffer();
		ArrayList<Var> P = new ArrayList<Var>(doubleEvidence.keySet());
		Collections.sort(P,Var.NAME_COMPARATOR);
		// Output has the form {A=a,B=b}, using each variable's toString and value string.
		sb.append("{");
		for (int i = 0; i < P.size(); ++i) {
			if (i > 0) sb.append(",");
			Var var = P.get(i);
			sb.append(var + "=" + var.domainElementToString(doubleEvidence.get(var).doubleValue()));
		}
		sb.append("}");
		return sb.toString();
	}
}
