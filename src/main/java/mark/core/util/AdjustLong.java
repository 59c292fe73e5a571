package mark.core.util;

/**
 * Interface for adjusting a set of long values.
 */
interface AdjustLong {
	/**
	 * No result is returned; changes go into the given array directly.
	 */
	public void apply (long[] theValues);
	};
