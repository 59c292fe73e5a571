package mark.core.util;

/**
 * Interface for adjusting a set of char values.
 */
interface AdjustChar {
	/**
	 * No result is returned; changes go into the given array directly.
	 */
	public void apply (char[] theValues);
	};
