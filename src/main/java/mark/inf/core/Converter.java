/*
 * Keeps sources in a fixed order, with a parallel list of names and an array of cardinalities, so
 * that a source, its index and its name can be turned into one another. The public constructors
 * fill all three through the given mapping objects. reorder and rename go through a private
 * constructor that copies each name and cardinality from an existing converter by looking up where
 * the same source sits there. Other helpers turn collections of sources into index arrays and
 * back.
 */
package mark.inf.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import mark.core.util.OrderedSet;
import mark.core.util.Util;

/**
 * Assigns each source an index, a unique name (taken from a MapSrcToName) and a cardinality,
 * i.e. its number of positions (taken from a MapSrcToNumPositions).
 */

public class Converter<V> {
	/**
	 * The sources; the position of a source in this set is its index.
	 */
	private OrderedSet<V> fSrcs;
	
	/** The name of each element in fSrcs, in the same order as fSrcs.
	 */
	private OrderedSet<String> fNames;
	
	/**
	 * The number of positions of the source at each index.
	 */
	private int[] fIndexToCardinality;

	/**
	 * Builds a converter over toReplaceSrcs in their given order; each name and cardinality is
	 * copied from the index that toClone holds for the same source.
	 */
	private Converter(Converter<V> toClone, Collection<V> toReplaceSrcs) {	
		fSrcs = new OrderedSet<>(toReplaceSrcs);
		ArrayList<String> aNames = new ArrayList<>();
		for (V aSrc : fSrcs) {
			aNames.add(toClone.fNames.get(toClone.fSrcs.indexOf(aSrc)));
		}
		fNames = new OrderedSet<>(aNames);

		fIndexToCardinality = new int[fSrcs.size()];
		for (int aIndex = 0; aIndex < fIndexToCardinality.length; aIndex++) {
			V aSrc = fSrcs.get(aIndex);
			fIndexToCardinality[aIndex] = toClone.fIndexToCardinality[toClone.fSrcs.indexOf(aSrc)];
		}
	}

	/**
	 * Names are collected in the iteration order of fSrcs, so name i belongs to source i;
	 * cardinalities are filled through src(i), which needs fSrcs set first.
	 */
	public Converter(Collection<V> sources, MapSrcToNumPositions<V> srcToNumPositions, MapSrcToName<V> srcToName) {
		fSrcs = new OrderedSet<>(sources);
		ArrayList<String> aNames = new ArrayList<>();
		for (V aSrc : fSrcs) {
			aNames.add(srcToName.name(aSrc));
		}
		fNames = new OrderedSet<>(aNames);

		fIndexToCardinality = new int[fSrcs.size()];
		for (int aIndex = 0; aIndex < fIndexToCardinality.length; aIndex++) {
			fIndexToCardinality[aIndex] = srcToNumPositions.numPositions(src(aIndex));
		}
	}
	
	/**
	 * Sorting first lets the comparator decide the indices, e.g. sources sorted to [b, a] give b
	 * index 0.
	 */
	public Converter(Collection<V> sources, MapSrcToNumPositions<V> srcToNumPositions, MapSrcToName<V> srcToName, Comparator<V> aComparator) {
		this(Util.sorted(sources, aComparator), srcToNumPositions, srcToName);
	}

	public Converter(V[] sources, MapSrcToNumPositions<V> srcToNumPositions, MapSrcToName<V> srcToName) {
		this(Arrays.asList(sources), srcToNumPositions, srcToName);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof Converter == false)
			return false;
		Converter<V> aBack = (Converter<V>) o;
		if (length() != aBack.length()) return false;
		for (int i=0; i < length(); i++) {
			// Sources are compared by identity with !=, index by index; names and cardinalities
			// take no part.
			if (src(i) != aBack.src(i)) return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		StringBuffer aBuf = new StringBuffer();
		aBuf.append("[");
		boolean aFirst = true;
		for (String aName : fNames) {
			if (aFirst) {
				aFirst = false;
			} else {
				aBuf.append(", ");
			}
			aBuf.append(aName);
		}
		aBuf.append("]");

		return aBuf.toString();
	}

	public int length() {
		return fIndexToCardinality.length;
	}

	public OrderedSet<V> sources() {
		return fSrcs;
	}

	public int index(V v) {
		return fSrcs.indexOf(v);
	}

	public int index(String name) {
		return fNames.indexOf(name);
	}

	public V src(int index) {
		return fSrcs.get(index);
	}

	public V src(String name) {
		int anInd = fNames.indexOf(name);
		return anInd == -1 ? null : fSrcs.get(anInd);
	}
	
	/**
	 * Orders sources by their index in this converter, so sorting with it reproduces this
	 * converter's order.
	 */
	public final Comparator<V> fLevelComparator = new Comparator<V>() {
		@Override
		public int compare(V o1, V o2) {
			int ind1 = index(o1);
			int ind2 = index(o2);
			return ind1 < ind2 ? -1 : ind1 > ind2 ? 1 : 0;
		}
	};

	public final Comparator<V> levelComparator() {
		return fLevelComparator;
	}
	
	public HashSet<V> srcSet(int[] indices) {
		HashSet<V> srcs = new HashSet<>();
		for (int ind : indices) srcs.add(src(ind));
		return srcs;
	}
	
	public ArrayList<V> srcList(int[] indices) {
		ArrayList<V> srcs = new ArrayList<>();
		for (int ind : indices) srcs.add(src(ind));
		return srcs;
	}
	
	public int[] indexArray(Collection<V> srcs) {
		int[] inds = new int[srcs.size()];
		int aPos = 0;
		for (V aSrc : srcs) inds[aPos++] = index(aSrc);
		return inds;
	}

	public final Converter<V> reorder(int[] order) throws Exception {
		// Position i of the result holds the source at index order[i] here, e.g. order [2,0] on
		// [a,b,c] gives [c,a] with their names and cardinalities.
		return new Converter<V>(this, Arrays.stream(order).boxed().map(ind -> src(ind)).toList());
	}
	
	public final Converter<V> rename(Map<V, V> oldToNewSrc) throws Exception {
		// Keeps the current order and swaps each source for its image in oldToNewSrc; names and
		// cardinalities are then looked up here for the mapped sources.
		return new Converter<V>(this, fSrcs.stream().map(aSrc -> oldToNewSrc.get(aSrc)).toList());
	}
	
	/**
	 * Returns true if this is the same as aCheck on the subset of indices that occur
	 * in this.
	 */
	public final boolean subsetSame(Converter<V> aCheck) {
		if (length() > aCheck.length()) return false;
		
		for (int aCheckInd = 0; aCheckInd < length(); aCheckInd++) {
			V aTestSrc = src(aCheckInd);
			// Matching is by name, so the two converters may order sources differently;
			// cardinality and runtime class must then agree at the matched index.
			int aTestInd = aCheck.index(fNames.get(this.index(aTestSrc))); 
			if (aTestInd == -1) return false;
			V aExpectedSrc = aCheck.src(aTestInd);
			
			if (fIndexToCardinality[aCheckInd] != aCheck.fIndexToCardinality[aTestInd]) return false;
			if (aTestSrc.getClass() != aExpectedSrc.getClass()) return false;
		}

		return true;
		
	}

	public int[] sortedIndices(Collection<V> srcs) {
		int[] ordered = new int[srcs.size()];
		int aPos = 0;
		for (V aSrc : srcs) ordered[aPos++] = fSrcs.indexOf(aSrc);
		// A List keeps its own order in the result; any other collection gets its indices sorted
		// ascending.
		if (srcs instanceof List == false) Arrays.sort(ordered);
		return ordered;
	}

	public int[] reallySortedIndices(Collection<V> srcs) {
		int[] ordered = new int[srcs.size()];
		int aPos = 0;
		for (V aSrc : srcs) ordered[aPos++] = fSrcs.indexOf(aSrc);
		Arrays.sort(ordered);
		return ordered;
	}
	

	public int[] cardinalities() {
		return Util.ints(fIndexToCardinality);
	}

	/**
	 * Returns 1 for an empty indices array; e.g. cardinalities [2,3,4] with indices [0,2] give 8.
	 */
	public static BigInteger numBigInstantiations(BigInteger[] cardinalities, int[] indices) {
		BigInteger aRes = BigInteger.ONE;
		
		for (int aInd : indices) {
			aRes = aRes.multiply(cardinalities[aInd]);
		}
		
		return aRes;
	}
}
