/*
 * Stand-in for the outside inference library (not available here), written from the way the
 * project's code calls it. Only the members the project uses, and the few the stand-in needs
 * itself.
 */
package il2.util;

import java.util.Arrays;

/** An immutable map from int keys to int values (here: variable to state). */
public final class IntMap {
	private final IntSet fKeys;
	private final int[] fValues;

	/** keys[i] maps to values[i]; keys must be distinct. */
	public IntMap(int[] keys, int[] values) {
		fKeys = new IntSet(keys);
		if (fKeys.size() != keys.length || keys.length != values.length)
			throw new IllegalArgumentException("Keys must be distinct and match the values");
		fValues = new int[keys.length];
		for (int i = 0; i < keys.length; ++i) fValues[fKeys.indexOf(keys[i])] = values[i];
	}
	public int size() {return fValues.length;}
	public IntSet keys() {return fKeys;}
	/** The value of key, or -1 if key is absent. */
	public int get(int key) {
		int i = fKeys.indexOf(key);
		return i < 0 ? -1 : fValues[i];
	}
	@Override public String toString() {return fKeys + "->" + Arrays.toString(fValues);}
}
