package BayesianNetworks;

/**
 * Stand-in for the outside library's class of the same name (package BayesianNetworks, which no
 * registry serves), written from the project's caller mark.bridge.javabayes.PrJavabayes: a named
 * variable with its values, in declared order.
 */
public class DiscreteVariable {
	private final String fName;
	private final String[] fValues;

	DiscreteVariable(String name, String[] values) {
		fName = name;
		fValues = values.clone();
	}

	public String get_name() {
		return fName;
	}

	/** A copy of the values, in declared order. */
	public String[] get_values() {
		return fValues.clone();
	}

	public int number_values() {
		return fValues.length;
	}

	/** The index of a value, or -1 if the variable has no such value. */
	int index_of_value(String value) {
		for (int i = 0; i < fValues.length; i++)
			if (fValues[i].equals(value))
				return i;
		return -1;
	}
}
