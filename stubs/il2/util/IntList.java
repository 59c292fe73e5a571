/*
 * Stand-in for the outside inference library (not available here), written from the way the
 * project's code calls it. Only the members the project uses, and the few the stand-in needs
 * itself.
 */
package il2.util;

import java.util.Arrays;

/** An immutable list of ints. */
public final class IntList {
	private final int[] fElements;

	public IntList(int[] elements) {fElements = elements.clone();}
	public int size() {return fElements.length;}
	public int get(int k) {return fElements[k];}
	@Override public String toString() {return Arrays.toString(fElements);}
}
