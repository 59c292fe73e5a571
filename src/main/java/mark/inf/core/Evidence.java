package mark.inf.core;

import java.util.Arrays;

import mark.core.math.DoubleArrays;
import mark.core.math.Space;

/**
 * Holds the current weight of each negative and positive literal; literals are nonzero integers
 * whose absolute value is the logic variable.
 */

public abstract class Evidence {
	/**
	 * Current weights of the negative and positive literals, indexed by logic variable (index 0 is unused).
	 */
	public double[] fVarToCurrentNegWeight, fVarToCurrentPosWeight;

  public final Space SPACE;
  
  /**
   * The arrays are stored, not copied, so callers that keep them see every change. Both need
   * length numLogicVars() + 1.
   */
  public Evidence(double[] negWeights, double[] posWeights, Space aSpace) {
    fVarToCurrentNegWeight = negWeights;
    fVarToCurrentPosWeight = posWeights;
    SPACE = aSpace;
  }
  
  public void retractAll() {
    // Runs from 1 through numLogicVars() inclusive; index 0 is no logic variable.
    for (int i=1; i <= numLogicVars(); i++) {
      litSetCurrentWeightToDefault(i);
      litSetCurrentWeightToDefault(-i);
    }
  }
  
	public int numLogicVars() {
    // Assumes both weight arrays have the same length.
    return fVarToCurrentNegWeight.length - 1;
  }
	
  /**
   * The weight a literal falls back to when it is retracted.
   */
  public abstract double litDefaultWeight(int litInd);

  
  
	public double litCurrentWeight(int literal) {
		// Literal 3 reads fVarToCurrentPosWeight[3] and -3 reads fVarToCurrentNegWeight[3].
		// Literal 0 lands on the positive array's unused slot.
		return (literal < 0) ? 
				fVarToCurrentNegWeight[-literal] : 
				fVarToCurrentPosWeight[literal];
	}

	public void litSetCurrentWeight(int literal, double newWeight) {
	  if (literal < 0)
	    fVarToCurrentNegWeight[-literal] = newWeight;
	  else  
	    fVarToCurrentPosWeight[literal] = newWeight;
	}

	public void litSetCurrentWeightToDefault(int literal) {
	  litSetCurrentWeight(literal, litDefaultWeight(literal));
	}
	
	public void litSetCurrentWeightsToDefaults(int... literals) {
    for (int lit : literals) litSetCurrentWeightToDefault(lit);
  }
	
	public void litSetCurrentWeights(double newWeight, int... literals) {
	  for (int lit : literals) litSetCurrentWeight(lit, newWeight);
  }

	/**
	 * @return A string describing the current weights of evidence: first negWeights, then posWeights
	 */
	@Override
	public String toString() {
		return Arrays.toString(fVarToCurrentNegWeight) + "\n" + Arrays.toString(fVarToCurrentPosWeight);
	}
	
	public double[] cloneNegativeWeights() {
		return DoubleArrays.clone(fVarToCurrentNegWeight);
	}
	
	public double[] clonePositiveWeights() {
		return DoubleArrays.clone(fVarToCurrentPosWeight);
	}
}
