package BayesianNetworks;

/**
 * Stand-in for the outside library's class of the same name (package BayesianNetworks, which no
 * registry serves), written from the project's caller mark.bridge.javabayes.PrJavabayes: a
 * variable's conditional table. The variables are the child first, then its parents in declared
 * order; the values are row-major over them, the child slowest and the last parent fastest.
 */
public class DiscreteFunction {
	private final DiscreteVariable[] fVariables;
	private final double[] fValues;

	DiscreteFunction(DiscreteVariable[] variables, double[] values) {
		fVariables = variables;
		fValues = values;
	}

	/** The live array: the child, then the parents. */
	public DiscreteVariable[] get_variables() {
		return fVariables;
	}

	public double get_value(int index) {
		return fValues[index];
	}
}
