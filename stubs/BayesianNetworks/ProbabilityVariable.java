package BayesianNetworks;

/**
 * Stand-in for the outside library's class of the same name (package BayesianNetworks, which no
 * registry serves), written from the project's caller mark.bridge.javabayes.PrJavabayes: a
 * variable declared in a network, as BayesNet.get_probability_variables returns it.
 */
public class ProbabilityVariable extends DiscreteVariable {
	ProbabilityVariable(String name, String[] values) {
		super(name, values);
	}
}
