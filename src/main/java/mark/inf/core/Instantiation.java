package mark.inf.core;

import java.util.List;

/**
 * Converts between representations of a (partial) variable instantiation.
 * 
 * An instantiation is represented as an int[] or long[] array with one entry per variable.
 * -1 marks a variable that is not instantiated; nonnegative values are the positions of instantiated variables.
 */

public class Instantiation {
	
	/**
	 * Get number of instantiated positions as the result from combining all options for uninstantiated positions.
	 * 
	 * @param cardinalities Number of positions per discrete variable index.
	 * @param fixedPositions -1 stands for "still variable in instantiation", whereas nonnegative values stand for
	 * 		the fixed positions of the instantiated variables.
	 * @return Product of the cardinalities of all variables that are not fixed. null is seen as a fixedPositions
	 * 		array of only -1. If nothing is to be instantiated, the result is 1.
	 */

	public static int numCompatiblePositions(int[] cardinalities, int[] fixedPositions) {
		// This is an int product, so large spaces overflow. Cardinalities {2, 3, 4} with
		// fixedPositions {-1, 1, -1} give 2 * 4 = 8. A non-null fixedPositions needs at least
		// cardinalities.length entries.
		int aRes = 1;
		for (int ptr = 0; ptr < cardinalities.length; ptr++) {
			if (fixedPositions == null || fixedPositions[ptr] == -1) aRes *= cardinalities[ptr];
		}
		
		return aRes;
	}

	/**
	 * Uses IteratorSingle to collect compatible positions
	 * @param cardinalities Same as for numCompatiblePositions(int[], int[])
	 * @param fixedPositions Some non-negative discrete values, some -1 for variables to be enumerated
	 * @return Returns exactly numCompatiblePositions(cardinalities, fixedPositions) many positions,
	 * obtained by enumerating all values [0..(cardinalities[idx]-1)] for each place idx where the
	 * given fixedPositions array contains -1.
	 */
	
	public static int[] compatiblePositions(int[] cardinalities, int[] fixedPositions) {
		IteratorSingle it = new IteratorSingle(cardinalities, fixedPositions);
		
		int[] aRes = new int[it.numCompatibleInstantiations()];
		
		for (int ptr = 0; ptr < it.numCompatibleInstantiations(); ptr++) {
			aRes[ptr] = it.next();
		}
		
		return aRes;
	}
	
	/**
	 * Same as firstCompatibleInstantiation, but giving the position in the joint
	 * space of the variables.
	 */

	public static int firstCompatiblePosition(int[] cardinalities, int[] fixedPositions) {
		int aRes = 0;

		if (fixedPositions != null) {
			// Positions are row-major with the last variable fastest; dimCnt is the product of the
			// later cardinalities. Cardinalities {2, 3, 4} with {1, -1, 2} give 1*12 + 2 = 14.
			for (int idx=cardinalities.length-1, dimCnt=1; idx >= 0; idx--) {
				if (fixedPositions[idx] != -1) {
					aRes += fixedPositions[idx] * dimCnt;
				}
				dimCnt *= cardinalities[idx];
			}
		}

		return aRes;
	}

	/**
	 * Completes a partial instantiation by choosing the first value in each uninstantiated dimension.
	 * 
	 * @param cardinalities Used to determine the number of dimensions
	 * @param fixedPositions Used to determine which variables in the instantiation are to remain set/unset
	 * in the smallest compatible assignment; -1 means unset, non-negative means an instantiated value. 
	 * @return Array built from number of dimensions given by cardinalities,
	 * where [idx] = 0 for all idx where fixedPositions[idx] == -1, and 
	 * where [idx] = fixedPositions[idx] for all other entries idx.
	 */
	
	public static int[] firstCompatibleInstantiation(int[] cardinalities, int[] fixedPositions) {
		int[] aRes = new int[cardinalities.length];
		if (fixedPositions != null) {
			for (int idx=0; idx < aRes.length; idx++) {
				aRes[idx] = fixedPositions[idx] == -1 ? 0 : fixedPositions[idx];
			}
		}
		return aRes;
	}

  /**
   * Translates a single position into an instantiation array, given the number of bins at each position
   * in the dimension, i.e., its cardinality.
   */
  
  public static int[] instantiation(int[] cardinalities, int val) {
    int[] inst = new int[cardinalities.length];
    
    for (int ptr = inst.length-1; ptr >= 0; ptr--) {
      // Inverse of the row-major position: cardinalities {2, 3, 4} and val 14 give {1, 0, 2}. val
      // is in effect reduced modulo the product, so 24 gives {0, 0, 0}.
      inst[ptr] = val % cardinalities[ptr];
      val /= cardinalities[ptr];
    }
    
    return inst;
  }

	/**
	 * Returns for each dimension the product of the cardinalities of all later dimensions.
	 */

	public static int[] productMap(int[] cardinalities) {
		int[] res = new int[cardinalities.length];
		
		// Cardinalities {2, 3, 4} give {12, 4, 1}.
		if (res.length > 0) res[res.length-1] = 1;
		
		for (int ptr = res.length-2; ptr >= 0; ptr--) {
			res[ptr] = res[ptr+1] * cardinalities[ptr+1];
		}
		
		return res;
	}
  
  public static int[] variableMap(List<?> kVarOrder, List<?> lVarOrder) {
    int[] res = new int[kVarOrder.size()];
    
    for (int ptr = res.length-1; ptr >= 0; ptr--) {
      // Entry i is the index in lVarOrder of kVarOrder's i-th variable, or -1 where absent.
      res[ptr] = lVarOrder.indexOf(kVarOrder.get(ptr));
    }
    
    return res;
  }
  
  public static <T> int[] variableMap(T[] kVarOrder, T[] lVarOrder) {
    int[] res = new int[kVarOrder.length];
    
    for (int ptr = res.length-1; ptr >= 0; ptr--) {
      res[ptr] = -1;
      for (int ptr2 = 0; ptr2 < lVarOrder.length; ptr2++) {
        // lVarOrder entries must be non-null.
        if (lVarOrder[ptr2].equals(kVarOrder[ptr])) {
          res[ptr] = ptr2;
          break;
        }
      }
    }
    
    return res;
  }

	/*
	 * Fills kVarIncrement with the change of the l-position when the k-variable at each index is incremented
	 * (and all later k-variables wrap around to 0); returns the change when all k-variables wrap around.
	 */

	public static int incrementMap(int[] kCardinalities, int[] lCardinalities,
			int[] kVarMapL, int[] kVarIncrement) {
		int[] lProdMap = productMap(lCardinalities);
		
		int totSubBase = 0;
		
		// totSubBase is the l-offset the later k-variables have reached at their maxima; it is
		// undone when they wrap to 0. A mapped l-variable must have the same cardinality as its
		// k-variable. Example: k cardinalities {2, 3}, l cardinalities {3, 2} and kVarMapL {1, 0}
		// give increments {-3, 2} and return -5. The l-positions then run 0, 2, 4, 1, 3, 5 and
		// back to 0.
		for (int ptr1 = kCardinalities.length-1; ptr1 >= 0; ptr1--) {
			int lPtr = kVarMapL[ptr1];
			if (lPtr == -1) {
				// A k-variable absent from l moves no l-variable and only undoes the wraps.
				kVarIncrement[ptr1] = -totSubBase;
			} else {
				int aLProd = lProdMap[lPtr];
				kVarIncrement[ptr1] = aLProd - totSubBase;
				totSubBase += (lCardinalities[lPtr]-1) * aLProd;
			}
		}
		return -totSubBase;
	}
	
	/*
	 * Like incrementMap, but each k-value step moves between the l-values given in sortedKVarWeights.
	 */

	public static int reducedIncrementMap(int[] kCardinalities, int[] lCardinalities,
			int[] kVarMapL, int[][] sortedKVarWeights, int[][] kVarIncrement) {
		int[] lProdMap = productMap(lCardinalities);
		
		int totSubBase = 0;
		
		for (int ptr1 = kCardinalities.length-1; ptr1 >= 0; ptr1--) {
			int lPtr = kVarMapL[ptr1];
			if (lPtr == -1) {
				for (int kPtr=0; kPtr < kCardinalities[ptr1]-1; kPtr++) {
						kVarIncrement[ptr1][kPtr] = -totSubBase;
				}
			} else {
				
				// kVarIncrement[i] needs kCardinalities[i]-1 entries; entry j is the move from the
				// j-th to the (j+1)-th k-value.
				for (int kPtr=0; kPtr < kCardinalities[ptr1]-1; kPtr++) {
					int anIncDiff = sortedKVarWeights[ptr1][kPtr+1] - sortedKVarWeights[ptr1][kPtr];
					kVarIncrement[ptr1][kPtr] = anIncDiff * lProdMap[lPtr] - totSubBase;
				}
				
				totSubBase += (sortedKVarWeights[ptr1][kCardinalities[ptr1]-1] - sortedKVarWeights[ptr1][0]) * lProdMap[lPtr];
			}
		}
		return -totSubBase;
	}
}
