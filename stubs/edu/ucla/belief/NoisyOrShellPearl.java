/*
 * Stand-in for the outside network library (not available here), written from the way the
 * project's code calls it. Only the members the project uses.
 */
package edu.ucla.belief;

import java.util.ArrayList;
import java.util.List;

/**
 * A noisy node as the XDSL reader builds it, laid out as PotNoisymin reads it: variables
 * [parents..., child]; weights hold, for each parent and each of its states, one row over the
 * child's states, then the leak row; strengths hold, for each parent and each raw row, the parent
 * state that row belongs to.
 */
public class NoisyOrShellPearl implements CPTShell {
	private final List<FiniteVariable> fVariables;
	private final double[] fWeights;
	private final int[] fStrengths;

	public NoisyOrShellPearl(List<FiniteVariable> variables, double[] weights, int[] strengths) {
		fVariables = List.copyOf(variables);
		fWeights = weights.clone();
		fStrengths = strengths.clone();
	}
	public double[] weightsClone() {return fWeights.clone();}
	public int[] strengthsClone() {return fStrengths.clone();}
	public List<FiniteVariable> variables() {return new ArrayList<FiniteVariable>(fVariables);}
	@Override public FiniteVariable getVariable() {return fVariables.get(fVariables.size() - 1);}

	/**
	 * The expanded table, as PotNoisymin defines it: with each row normalized and ge[s] the sum
	 * of its entries at states s and above, Pr(c | parents) = prod ge[c] - prod ge[c+1] over the
	 * parents' rows and the leak row (the second product is 0 for the last state).
	 */
	@Override public Table getCPT() {
		int numParents = fVariables.size() - 1;
		int k = getVariable().size();
		// ge[i][state] for parent i, row numParents for the leak (state 0).
		double[][][] ge = new double[numParents + 1][][];
		int ix = 0, ox = 0;
		for (int i = 0; i <= numParents; ++i) {
			int rows = i < numParents ? fVariables.get(i).size() : 1;
			ge[i] = new double[rows][];
			for (int j = 0; j < rows; ++j, ix += k)
				ge[i][i < numParents ? fStrengths[ox++] : 0] = greaterEqual(fWeights, ix, k);
		}
		int n = 1;
		for (FiniteVariable v : fVariables) n *= v.size();
		double[] data = new double[n];
		int[] states = new int[numParents + 1];
		for (int pos = 0; pos < n; pos += k) {
			for (int c = 0; c < k; ++c) {
				double at = ge[numParents][0][c], above = c + 1 < k ? ge[numParents][0][c + 1] : 0;
				for (int i = 0; i < numParents; ++i) {
					at *= ge[i][states[i]][c];
					above *= c + 1 < k ? ge[i][states[i]][c + 1] : 0;
				}
				data[pos + c] = at - above;
			}
			for (int i = numParents - 1; i >= 0 && ++states[i] == fVariables.get(i).size(); --i)
				states[i] = 0;
		}
		return new Table(fVariables, data);
	}
	private static double[] greaterEqual(double[] w, int from, int k) {
		double sum = 0;
		for (int s = 0; s < k; ++s) sum += w[from + s];
		double[] ge = new double[k];
		for (int s = k - 1; s >= 0; --s) ge[s] = w[from + s] / sum + (s + 1 < k ? ge[s + 1] : 0);
		return ge;
	}
}
