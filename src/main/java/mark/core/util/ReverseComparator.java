package mark.core.util;

import java.util.Comparator;

/**
 * A comparator that reverses another comparator.
 */

public class ReverseComparator<T> implements Comparator<T> {

	private Comparator<T> fComparator;

//=======================================================================
// Constructor:
//=======================================================================

	/**
	 * Constructs a reverse comparator that calls a given comparator.
	 *
	 * @param	theComparator	the comparator to reverse
	 */

	public ReverseComparator (Comparator<T> theComparator) {
		// The comparator is kept by reference; every comparison goes through it.
		fComparator = theComparator;
		}

//=======================================================================
// Comparison:
//=======================================================================

	/**
	 * Compares the given objects, returns a comparison result value or 0.
	 *
	 * @param	theShould		the first object
	 * @param	theIs			the second object
	 * @return					a comparison result value or 0
	 */

	@Override
	public int compare (T theShould, T theIs) {
		// Negating flips the order, but a wrapped comparator returning Integer.MIN_VALUE is not
		// reversed, since negating it overflows back to itself.
		return -fComparator.compare (theShould, theIs);
		}

}
