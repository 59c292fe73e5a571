package mark.inf.core;

public final class EvidenceSource<V,T> extends Evidence {
  private LitMap<V,T> fLitMap;

  public EvidenceSource(LitMap<V,T> litMap) {
    // One extra slot, so logic variables 1..n index the arrays directly.
    super(new double[litMap.numLogicVars() + 1],
          new double[litMap.numLogicVars() + 1],
          litMap.SPACE);

    fLitMap = litMap;
    // Must run after fLitMap is set, since litDefaultWeight reads it.
    retractAll();
  }
  
	/**
	 * Default weight is the weight given by the literal's description in the LitMap.
	 */
  @Override
	public double litDefaultWeight(int litInd) {
		return fLitMap.desc(litInd).weight();
	}
  
  public void setIndicatorsAndParametersToNaN() {
    for (int aLit=-fLitMap.numLogicVars(); aLit <= fLitMap.numLogicVars(); aLit++) {
      // 0 is not a literal. Literals of any other type keep their weights.
      if (aLit == 0) continue;
      LitDesc desc = fLitMap.desc(aLit);
      switch (desc.type()) {
      case INDICATOR: case PARAMETER :
        litSetCurrentWeight(aLit, Double.NaN);
        break;
      default: break;
      }
    }
  }
  
  public void varCommit(V src, int commitSrcPos) {
  	// Zeroes every indicator of src, then restores only the committed position. In the reverse
  	// order the committed indicator would end up zero too.
  	this.varSet(src, SPACE.encodeOp().zero());
  	int indicator = this.fLitMap.indicator(src, commitSrcPos);
  	this.litSetCurrentWeightToDefault(indicator);
  }
  public void valCommit(V v,int val,boolean bool) {
		  int indicator = this.fLitMap.indicator(v,val);
		  
		  if (bool) 
			  litSetCurrentWeightToDefault(indicator);
		  else
			this.litSetCurrentWeight(indicator, SPACE.encodeOp().zero());
	}
    
  public void varRetract(V src) throws Exception {
    litSetCurrentWeightsToDefaults(fLitMap.fSrcVarToInds.get(src));
  }
  
  /**
   * Sets all indicator literals of the source variable to the given weight.
   */
  public void varSet(V src, double srcEvidenceVal) {
    litSetCurrentWeights(srcEvidenceVal, fLitMap.fSrcVarToInds.get(src));
  }
  
  // set values of parameters
  public void parmCommit(T parmRef, int srcPos, double newCommitVal) throws Exception {
    litSetCurrentWeight(fLitMap.parameter(parmRef, srcPos), newCommitVal);
  }
  
  /** Resets the weight of the parameter literal to its default.
   */
  public void parmRetract(T parmRef, int srcPos) throws Exception {
    litSetCurrentWeightToDefault(fLitMap.parameter(parmRef, srcPos));
  }
}
