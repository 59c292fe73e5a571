package mark.core.util;

/**
 * Interface for adjusting a set of int values.
 */
interface AdjustInt {
	    /**
	     * Returns nothing, so adjustments must be written into theValues itself.
	     */
	    public void apply (int[] theValues);
	    };
