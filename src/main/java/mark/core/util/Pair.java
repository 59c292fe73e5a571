package mark.core.util;

import java.util.Objects;

/**
 * Makes a pair of objects. The pair is equal when the two objects are
 * equal. The toString() method is also available.
 */

public class Pair<T0, T1> {
	public T0 elem0;
	public T1 elem1;

	public Pair (T0 theFirst, T1 theSecond) {
		elem0 = theFirst;
		elem1 = theSecond;
		}

	@Override
	public boolean equals (Object obj) {
		// Uses getClass, so a subclass instance never equals a plain Pair.
		if (obj == null || getClass() != obj.getClass()) return false;
		Pair<T0, T1> p = (Pair<T0, T1>) obj;
		// Null elements make equals and toString throw NullPointerException.
		return elem0.equals(p.elem0) && elem1.equals(p.elem1);
		}

	@Override
	public int hashCode() {
		return Objects.hash(elem0, elem1);
		}


	@Override
	public String toString() {
		return "(" + elem0.toString() + ", " + elem1.toString() + ")";
		}


}
