package mark.inf.core;

import mark.core.util.Util;

/**
 * Enumerates all instantiations of a set of variables (the <b>k</b>-variables) and tracks
 * the corresponding position in the space of another set of variables (the <b>l</b>-variables).
 */

public class IteratorDual {
	public final int[] k;
	
	private final int[] fKVarIndexToCardinality;
	
	private final int[] fKVarIndexToLIncVal;
	
	private final int fLIndexToLastIncVal;

	private final int fNumKInstantiations;
	
	private int fLPosition;
	
	/**
	 * If lFixedPositions is null, the l-position starts at 0; otherwise at the first position
	 * compatible with lFixedPositions.
	 */
	public IteratorDual(int[] kCardinalities, int[] lCardinalities, int[] lFixedPositions, int[] kToL) {
		fKVarIndexToCardinality = Util.ints(kCardinalities);
		// null counts every k-variable, so this is the product of all k-cardinalities.
		fNumKInstantiations = Instantiation.numCompatiblePositions(kCardinalities, null);
		
		fKVarIndexToLIncVal = new int[kCardinalities.length];
		fLIndexToLastIncVal = Instantiation.incrementMap(kCardinalities, lCardinalities, kToL, fKVarIndexToLIncVal);
		
		k = new int[kCardinalities.length];
		// l-variables that k maps to should be -1 in lFixedPositions, or their fixed value is
		// added on top of the k-driven steps.
		fLPosition = lFixedPositions == null ? 0 : Instantiation.firstCompatiblePosition(lCardinalities, lFixedPositions);
		
		if (k.length > 0) {
			// Starts one step before the first instantiation, so the first next() yields it. With
			// no k-variables, next() keeps returning the start position.
			k[k.length-1] = -1;
			
			fLPosition -= fKVarIndexToLIncVal[fKVarIndexToLIncVal.length-1];
		}
	}
	
	public int numInstantiations() {
		return fNumKInstantiations;
	}
	
	public int next() {
	    boolean setLastIdx = true;
	    
	    for (int ptr = k.length-1; ptr >= 0; ptr--) {
	      if (k[ptr] == fKVarIndexToCardinality[ptr]-1) {
	        k[ptr] = 0;
	      } else {
	        k[ptr]++;
	        
	        fLPosition += fKVarIndexToLIncVal[ptr];
	        
	        setLastIdx = false;
	        break;
	      }
	    }
	    
	    if (setLastIdx) {
        // Every k-variable wrapped, so the position returns to the first one; calls past
        // numInstantiations() cycle.
        fLPosition += fLIndexToLastIncVal;
	    }
	    
	    return fLPosition;
	  }
}
