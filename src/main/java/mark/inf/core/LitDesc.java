package mark.inf.core;

import mark.core.math.Space;

/**
 * Describes a literal: its type (indicator, parameter or constant), its weight, its elimination
 * operator and, for indicators and parameters, its source object, name and position.
 */

public class LitDesc<V,T> {
	private LitType fType;
	private double fWeight;
	private Space.BinaryOp fElimOp;
	private Object fSrcObj;
	private String fSrcObjName;
	private int fSrcPos;

	/**
	 * Only the factories call this, so the type always matches the source fields. fSrcPos holds
	 * the value for an indicator, the instantiation for a parameter, and -1 for a constant, whose
	 * source object and name are null.
	 */
	private LitDesc(LitType type, double weight, Space.BinaryOp elimOp, Object srcObj, String srcObjName, int srcPos) {
		fType = type;
		fWeight = weight;
		fElimOp = elimOp;
		fSrcObj = srcObj;
		fSrcObjName = srcObjName;
		fSrcPos = srcPos;
	}
	
	public static <V,T> LitDesc<V,T> indDesc(double weight, Space.BinaryOp elimOp, V aSrcVar, String aSrcVarName, int aSrcVal) {
		return new LitDesc<V,T>(LitType.INDICATOR, weight, elimOp, aSrcVar, aSrcVarName, aSrcVal);
	}

	public static <V,T> LitDesc<V,T> parmDesc(double weight, Space.BinaryOp elimOp, T forParmTable, String forParmTableName, int forParmInst) {
		return new LitDesc<V,T>(LitType.PARAMETER, weight, elimOp, forParmTable, forParmTableName, forParmInst);
	}
	
	public static <V,T> LitDesc<V,T> constDesc(double weight, Space.BinaryOp elimOp) {
		return new LitDesc<V,T>(LitType.CONSTANT, weight, elimOp, null, null, -1);
	}

	/**
	 * Returns a copy with the new weight and leaves this unchanged.
	 */
	public LitDesc<V,T> changeWeight(double newWeight) throws Exception {
		return new LitDesc<V,T>(fType, newWeight, fElimOp, fSrcObj, fSrcObjName, fSrcPos);
	}

	public LitType type() {
		return fType;
	}

	/**
	 * @return The weight of this literal
	 */
	public double weight() {
		return fWeight;
	}

	/**
	 * @return The elimination operator of this literal
	 */
	public Space.BinaryOp elimOp() {
		return fElimOp;
	}

	/**
	 * The indicator accessors throw for any other type; the parameter accessors below do the same,
	 * so a constant answers neither.
	 */
	public V srcVar() throws Exception {
		if (type() != LitType.INDICATOR) throw new Exception("Not indicator");
		// The type check guards the role only. The cast to V is unchecked, so a wrong V shows up
		// at the caller.
		return (V) fSrcObj;
	}
	/**
	 * @return The name of the source variable of this indicator
	 */
	public String srcVarName() throws Exception {
		if (type() != LitType.INDICATOR) throw new Exception("Not indicator");
		return fSrcObjName;
	}
	public int srcVal() throws Exception {
		if (type() != LitType.INDICATOR) throw new Exception("Not indicator");
		return fSrcPos;
	}

	public T srcTable() throws Exception {
		if (type() != LitType.PARAMETER) throw new Exception("Not parameter");
		return (T) fSrcObj;
	}
	public String srcTableName() throws Exception {
		if (type() != LitType.PARAMETER) throw new Exception("Not parameter");
		return fSrcObjName;
	}
	public int srcPosition() throws Exception {
		if (type() != LitType.PARAMETER) throw new Exception("Not parameter");
		return fSrcPos;
	}
}
