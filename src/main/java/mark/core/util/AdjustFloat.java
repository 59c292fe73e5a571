package mark.core.util;

/**
 * Interface for adjusting a set of float values.
 */
interface AdjustFloat {
	/**
	 * No result is returned; changes go into the given array directly.
	 */
	public void apply (float[] theValues);
	};
