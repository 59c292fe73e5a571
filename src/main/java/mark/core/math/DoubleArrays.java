package mark.core.math;

import java.util.Random;

import mark.core.util.Util;

/**
 * Static helpers over double arrays: copying, flattening, normalizing, sampling and simple
 * statistics.
 */
public class DoubleArrays {

	/** A copy of the array. */
	public static double[] clone(double[] a) {
		return Util.doubles(a);
	}

	/** A deep copy of the array. */
	public static double[][][] clone(double[][][] a) {
		return Util.clone(a);
	}

	/** The arrays one after another in a single array. */
	public static double[] flatten(double[]... arrays) {
		return Util.concat(arrays);
	}

	/** All entries in first index, second index, third index order. */
	public static double[] flatten(double[][][] a) {
		double[][] rows = new double[a.length][];
		for (int i = 0; i < a.length; i++)
			rows[i] = flatten(a[i]);
		return flatten(rows);
	}

	/** A zero-filled array of the same shape. */
	public static double[][][] allocate(double[][][] a) {
		double[][][] result = new double[a.length][][];
		for (int i = 0; i < a.length; i++) {
			result[i] = new double[a[i].length][];
			for (int j = 0; j < a[i].length; j++)
				result[i][j] = allocate(a[i][j]);
		}
		return result;
	}

	/** A zero-filled array of the same length. */
	public static double[] allocate(double[] a) {
		return new double[a.length];
	}

	/**
	 * Normalizes the array in place so that its entries add up to the space's one. An array that
	 * sums to zero is refused.
	 */
	public static void normalizeInto(Space space, double[] a) throws Exception {
		double sum = space.addOp().identity();
		for (double d : a)
			sum = space.addOp().apply(sum, d);
		if (space.addOp().isIdentity(sum))
			throw new Exception("Cannot normalize vector that sums to zero.");
		for (int i = 0; i < a.length; i++)
			a[i] = space.multOp().inverse(a[i], sum);
	}

	/** Normalizes each run of blockSize consecutive entries in place, in normal space. */
	public static void normalizeInto(double[] a, int blockSize) throws Exception {
		for (int t = 0; t < a.length; t += blockSize) {
			double[] block = java.util.Arrays.copyOfRange(a, t, t + blockSize);
			normalizeInto(Space.NORMAL, block);
			System.arraycopy(block, 0, a, t, blockSize);
		}
	}

	/** Draws an index with probability proportional to its entry. */
	public static int sampleAccordingToModel(Random rand, double[] dist) throws Exception {
		double r = rand.nextDouble() * sum(dist);
		int last = -1;
		for (int i = 0; i < dist.length; i++) {
			if (dist[i] <= 0)
				continue;
			last = i;
			r -= dist[i];
			if (r < 0)
				return i;
		}
		if (last == -1)
			throw new Exception("Cannot sample from a distribution without positive entries.");
		return last;
	}

	/** Draws uniformly one of the indices whose entry is positive. */
	public static int sampleUniformly(Random rand, double[] dist) throws Exception {
		int positive = 0;
		for (double d : dist)
			if (d > 0)
				positive++;
		if (positive == 0)
			throw new Exception("Cannot sample from a distribution without positive entries.");
		int n = rand.nextInt(positive);
		for (int i = 0;; i++)
			if (dist[i] > 0 && n-- == 0)
				return i;
	}

	public static double sum(double[] a) {
		double result = 0;
		for (double d : a)
			result += d;
		return result;
	}

	public static double min(double[] a) {
		double result = Double.POSITIVE_INFINITY;
		for (double d : a)
			result = Math.min(result, d);
		return result;
	}

	public static double max(double[] a) {
		double result = Double.NEGATIVE_INFINITY;
		for (double d : a)
			result = Math.max(result, d);
		return result;
	}

	public static double mean(double[] a) {
		return sum(a) / a.length;
	}

	/** Requires ascending input; an even length averages the two middle values. */
	public static double medianOfSorted(double[] a) {
		return (a.length % 2) == 1 ? a[a.length / 2] : (a[a.length / 2 - 1] + a[a.length / 2]) / 2.0;
	}

	/** Population deviation, dividing by n. */
	public static double standardDeviation(double[] a) {
		double mean = mean(a);
		double sum = 0;
		for (double d : a)
			sum += (d - mean) * (d - mean);
		return Math.sqrt(sum / a.length);
	}
}
