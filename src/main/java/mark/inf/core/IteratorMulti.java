/*
 * Steps through every instantiation of the k-variables like an odometer, with the last variable
 * changing fastest, and keeps in lp the current position in each l-space. The change per variable
 * comes from Instantiation.incrementMap, so each step costs one addition per l-space. The
 * constructor leaves the state one step before the first instantiation, so next() has to be called
 * before k or lp are read.
 */
package mark.inf.core;

import mark.core.util.Util;

/**
 * Enumerates all instantiations of a set of variables (the <b>k</b>-variables) and tracks
 * the corresponding positions in the spaces of several other sets of variables.
 */

public class IteratorMulti {
	public final int[] k;
	public final int[] lp;
	
	private final int[] fKVarIndexToCardinality;
	
	private final int[][] fLIndexToKVarIndexToIncVal;
	
	private final int[] fLIndexToLastIncVal;

	private final int fNumKInstantiations;
	
	public IteratorMulti(int[] kCardinalities, int[][] lCardinalities, int[][] lFixedPositions, int[][] kToL) {
		fKVarIndexToCardinality = Util.ints(kCardinalities);
		
		fNumKInstantiations = Instantiation.numCompatiblePositions(kCardinalities, null);
		
		fLIndexToKVarIndexToIncVal = new int[lCardinalities.length][];
		fLIndexToLastIncVal = new int[lCardinalities.length];
		
		for (int lPos = 0; lPos < fLIndexToKVarIndexToIncVal.length; lPos++) {
			fLIndexToKVarIndexToIncVal[lPos] = new int[kCardinalities.length];
			fLIndexToLastIncVal[lPos] = Instantiation.incrementMap(kCardinalities, lCardinalities[lPos], kToL[lPos], fLIndexToKVarIndexToIncVal[lPos]);
		}
		
		k = new int[kCardinalities.length];
		lp = new int[lCardinalities.length];
		
		if (lFixedPositions != null) {
			for (int lIdx=0; lIdx < lp.length; lIdx++) {
				if (lFixedPositions[lIdx] != null) lp[lIdx] = 
						Instantiation.firstCompatiblePosition(lCardinalities[lIdx], lFixedPositions[lIdx]);
			}
		}
		
		if (k.length > 0) {
			k[k.length-1] = -1;
			
			for (int lIdx=0; lIdx < lp.length; lIdx++) {
				// With k ending in -1, stepping back by the last variable's increment makes the
				// first next() land on the start; e.g. cardinalities [2,3] mapped straight onto
				// one l-space move lp from -1 to 0.
				lp[lIdx] -= fLIndexToKVarIndexToIncVal[lIdx][fLIndexToKVarIndexToIncVal[lIdx].length-1];
			}
		}
	}
	
	public int numInstantiations() {
		return fNumKInstantiations;
	}
	
	public void next() {
		for (int kIdx = k.length-1; kIdx >= 0; kIdx--) {
			if (k[kIdx] == fKVarIndexToCardinality[kIdx]-1) {
				k[kIdx] = 0;
				continue;
			}
			
			k[kIdx]++;
			
			for (int lpIdx = 0; lpIdx < lp.length; lpIdx++) {
				lp[lpIdx] += fLIndexToKVarIndexToIncVal[lpIdx][kIdx];
			}
			
			return;
		}
		
		for (int lpIdx = 0; lpIdx < lp.length; lpIdx++) {
			lp[lpIdx] += fLIndexToLastIncVal[lpIdx];
		}
	}
}
