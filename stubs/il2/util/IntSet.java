/*
 * Stand-in for the outside inference library (not available here), written from the way the
 * project's code calls it. Only the members the project uses, and the few the stand-in needs
 * itself.
 */
package il2.util;

import java.util.Arrays;

/** An immutable set of ints, kept sorted. */
public final class IntSet {
	private final int[] fElements;

	public IntSet(int[] elements) {
		fElements = Arrays.stream(elements).sorted().distinct().toArray();
	}
	public int size() {return fElements.length;}
	/** The k-th smallest element. */
	public int get(int k) {return fElements[k];}
	/** The position of x, or -1. */
	public int indexOf(int x) {
		int i = Arrays.binarySearch(fElements, x);
		return i < 0 ? -1 : i;
	}
	public boolean contains(int x) {return indexOf(x) >= 0;}
	public IntSet union(IntSet other) {
		int[] all = Arrays.copyOf(fElements, fElements.length + other.fElements.length);
		System.arraycopy(other.fElements, 0, all, fElements.length, other.fElements.length);
		return new IntSet(all);
	}
	public IntSet minus(IntSet other) {
		return new IntSet(Arrays.stream(fElements).filter(x -> !other.contains(x)).toArray());
	}
	@Override public boolean equals(Object o) {
		return o instanceof IntSet && Arrays.equals(fElements, ((IntSet) o).fElements);
	}
	@Override public int hashCode() {return Arrays.hashCode(fElements);}
	@Override public String toString() {return Arrays.toString(fElements);}
}
