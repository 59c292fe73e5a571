package mark.core.util;

/**
 * Interface for adjusting a set of short values.
 */
interface AdjustShort {
	/**
	 * Returns nothing, so adjustments must be written into theValues itself.
	 */
	public void apply (short[] theValues);
	};
