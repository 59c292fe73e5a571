/*
 * Tags each literal as an indicator, parameter or constant, each with a one-character code;
 * charToOp turns a code back into its type and throws on any other character, while ordinalToType
 * looks a type up by ordinal.
 */
package mark.inf.core;

public enum LitType {

	INDICATOR('I'),
	PARAMETER('P'),
	CONSTANT('C');

	/**
	 * Kept in declaration order, so index k holds the constant with ordinal k; an ordinal outside
	 * 0 to 2 throws an index exception.
	 */
	private static final LitType[] fOrdinalToType = { INDICATOR, PARAMETER, CONSTANT };

	private char fCharacter;

	public static final int INDICATOR_ORDINAL = INDICATOR.ordinal();
	public static final int PARAMETER_ORDINAL = PARAMETER.ordinal();
	public static final int CONSTANT_ORDINAL = CONSTANT.ordinal();
	public static final char INDICATOR_CHAR = INDICATOR.character();
	public static final char PARAMETER_CHAR = PARAMETER.character();
	public static final char CONSTANT_CHAR = CONSTANT.character();

	private LitType(char character) {
		this.fCharacter = character;
	}

	public static LitType ordinalToType(int ordinal) {
		return fOrdinalToType[ordinal];
	}

	/**
	 * For example, 'P' gives PARAMETER; the comparisons are case-sensitive, so 'p' throws.
	 */
	public static LitType charToOp(char character) throws Exception {
		if (character == INDICATOR_CHAR)
			return INDICATOR;
		else if (character == PARAMETER_CHAR)
			return PARAMETER;
		else if (character == CONSTANT_CHAR)
			return CONSTANT;
		else
			throw new Exception("Character " + character + " does not map to an operator!");
	}

	public char character() {
		return this.fCharacter;
	}

}
