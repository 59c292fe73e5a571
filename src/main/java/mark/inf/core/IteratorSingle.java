/*
 * Enumerates the joint positions of the k-variables that agree with a partial instantiation,
 * changing only variables marked -1 and keeping fixed ones at their values. The constructor works
 * out, for each enumerated variable, how far the position moves when it increments while later
 * enumerated variables wrap to 0. It then starts one step before the first compatible position, so
 * that each next() advances k and returns the new position.
 */
package mark.inf.core;

import java.util.Arrays;

import mark.core.util.Util;

/**
 * Enumerates the positions of all instantiations of a set of variables (the <b>k</b>-variables)
 * that are compatible with a partial instantiation; -1 marks a variable that is enumerated.
 */

public class IteratorSingle {
	protected final int[] fKVarIndexToCardinality;
	
	public final int[] k;
	
	protected final boolean[] fKVarIndexToIncrementing;
	
	protected final int[] fKVarIndexToIncVal;
	
	protected final int fKLastIncVal;
	
	protected final int fFirst;

	protected int fKPosition;
	
	protected final int fNumCompatibleKInstantiations;
	
	protected static int[] filledIntArray(int length, int fillVal) {
		int[] res = new int[length];
		Arrays.fill(res, fillVal);
		return res;
	}
	
	public IteratorSingle(int kLength, int uniformKCardinality, int[] kFixedInstantiation) {
		this(filledIntArray(kLength, uniformKCardinality), kFixedInstantiation);
	}

	public IteratorSingle(int[] kCardinalities, int[] kFixedInstantiation) {
		fKVarIndexToCardinality = Util.ints(kCardinalities);
		fNumCompatibleKInstantiations = Instantiation.numCompatiblePositions(kCardinalities, kFixedInstantiation);
		
		fKVarIndexToIncrementing = new boolean[kCardinalities.length];
		fKVarIndexToIncVal = new int[kCardinalities.length];
		
		
		int[] kVarProds = Instantiation.productMap(kCardinalities);
		
		int totSubBase = 0;
		
		for (int idx = kCardinalities.length-1; idx >= 0; idx--) {
			fKVarIndexToIncrementing[idx] = kFixedInstantiation == null ? true : kFixedInstantiation[idx] == -1;
			
			if (fKVarIndexToIncrementing[idx]) {
				fKVarIndexToIncVal[idx] = kVarProds[idx] - totSubBase;
				// Fixed variables get no increment and add nothing to the wrap-around amount; e.g.
				// cardinalities [2,3] with fixed [-1,1] give increment 3 for variable 0 and last
				// increment -3, so the positions are 1 and 4.
				totSubBase += (kCardinalities[idx]-1)*kVarProds[idx];
			}
		}
		
		fKLastIncVal = -totSubBase;
		
		k = Instantiation.firstCompatibleInstantiation(kCardinalities, kFixedInstantiation);
		
		fKPosition = Instantiation.firstCompatiblePosition(kCardinalities, kFixedInstantiation);
		
		// Stays -1 when no variable is enumerated; next() then runs no loop step and adds
		// fKLastIncVal, which is 0, so it returns the fixed position.
		int aFirst = -1;

		// step back once on the last enumerated variable so that the first next() yields the first position
		for (int idx = fKVarIndexToCardinality.length-1; idx >=0; idx--) {
			if (fKVarIndexToIncrementing[idx]) {
				k[idx]--;
				fKPosition -= kVarProds[idx];
				aFirst = idx;
				break;
			}
		}
		
		fFirst = aFirst;
	}
	
	public int numCompatibleInstantiations() {
		return fNumCompatibleKInstantiations;
	}
	
	public int next() {
	    boolean setLastIdx = true;
	    
	    for (int ptr = fFirst; ptr >= 0; ptr--) {
	      if (fKVarIndexToIncrementing[ptr]) {
	        if (k[ptr] == fKVarIndexToCardinality[ptr]-1) {
	          k[ptr] = 0;
	        } else {
	          k[ptr]++;
	          
	          fKPosition += fKVarIndexToIncVal[ptr];
	          
	          setLastIdx = false;
	          break;
	        }
	      }
	    }
	    
	    if (setLastIdx) {
	      fKPosition += fKLastIncVal;
	    }
	    
	    return fKPosition;
	  }
}
