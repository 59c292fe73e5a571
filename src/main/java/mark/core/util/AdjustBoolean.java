package mark.core.util;

/**
 * Interface for adjusting a set of boolean values.
 */
interface AdjustBoolean {
	/**
	 * Returns nothing, so adjustments must be written into theValues itself.
	 */
	public void apply (boolean[] theValues);
	}
