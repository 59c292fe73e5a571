package mark.core.util;

/**
 * Interface for adjusting a set of double values.
 */
interface AdjustDouble {
	/**
	 * Returns nothing, so adjustments must be written into theValues itself.
	 */
	public void apply (double[] theValues);
	};
