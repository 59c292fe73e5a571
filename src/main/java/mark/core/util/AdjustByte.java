package mark.core.util;

/**
 * Interface for adjusting a set of byte values.
 */
interface AdjustByte {
	/**
	 * Applies the adjustment.
	 *
	 * @param	theValues	the values to adjust, usually by just one
	 *						specific index
	 */
	public void apply (byte[] theValues);
	};
