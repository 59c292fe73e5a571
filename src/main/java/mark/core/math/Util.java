/*
 * Static numeric helpers: tolerance comparison of doubles, log-space arithmetic, random sampling
 * and draws, information measures, and statistics over long arrays. The methods are independent;
 * log2 alone uses a cached field.
 */
package mark.core.math;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

public class Util {

	/**
	 * Compares by relative error 1 - a/b within 10e-12 either side; zeros and infinities must
	 * match exactly, since the ratio is not usable for them. close(1.0, 1.0 + 1e-13) is true.
	 */
	public static boolean close( double a, double b ) {
		
		if ( a == 0.0 ) return b == 0.0;
		else if ( b == 0.0 ) return false;
		else if ( Double.isInfinite( a ) ) return a == b;
		else if ( Double.isInfinite( b ) ) return false;

		double relErr = 1 - ( a / b );
		if ( relErr > 0.0 ) return relErr <= 10e-12;
		else return relErr >= -10e-12;
		
	}
	
	/**
	 * Returns the first index that differs, or -1; it walks a's length, so b must be at least as
	 * long.
	 */
	public static int close( double[] a, double[] b ) {
		for ( int j = 0; j < a.length; j++ ) {
			if ( ! close( a[j], b[j] ) ) return j;
		}
		return -1;
	}
	
	public static double log2( double value ) { 
		return Math.log( value ) / LOG2;
	}
	private static double LOG2 = Math.log( 2 );
	
	/**
	 * Fills from the last index, so index 0 is the most significant bit and higher bits are
	 * dropped; toBinary(5, 4) gives false, true, false, true.
	 */
	public static boolean[] toBinary( int value, int nDigits ) {
		
		boolean[] bits = new boolean[nDigits];
		
		for ( int k = bits.length - 1; k >= 0; k-- ) {
			bits[k] = ( value % 2 == 1 );
			value /= 2;
		}
		
		return bits;
	}

	
	public static int constrain( int value, int min, int max ) {
		if ( value < min ) return min;
		if ( value > max ) return max;
		return value;
	}

	public static double constrain( double value, double min, double max ) {
		if ( value < min ) return min;
		if ( value > max ) return max;
		return value;
	}
	
	public static int random( Random rand, int min, int max ) {
		// Both bounds are inclusive: min 2 and max 4 call nextInt(3) and yield 2, 3 or 4.
		return rand.nextInt( max - min + 1 ) + min;
	}
	
	/**
	 * Normalizes each input by p_XYMarg, then weights log2 of joint over product of marginals by
	 * the joint; zero returns 0.0 rather than the NaN of 0 * log2(0). Inputs 0.5, 0.5, 0.5, 1.0
	 * give 0.5.
	 */
	public static double weightedPointwiseMutualInformation( double p_XOfInterest, double p_XMarg, double p_YMarg, double p_XYMarg ) {
		if ( p_XOfInterest == 0.0 ) return 0.0;
		double p_XOfInterestJoint = p_XOfInterest / p_XYMarg;
		return p_XOfInterestJoint * log2( p_XOfInterestJoint / ( p_XMarg / p_XYMarg ) / ( p_YMarg / p_XYMarg ) );
	}
	
	public static double pointwiseChiSquared(double p, double c1, double c2, double cTot ) {

		// With c1 4, c2 6 and cTot 12 the expected value is 2, and p = 5 gives 9 / 2 = 4.5.
		double predValNormalized = c1 * c2 / cTot;
		double diff = p - predValNormalized;
		return ( diff * diff ) / predValNormalized;
	}
	
	public static int[] sampleUniform( Random rand, int sampleSize, int[] collection, boolean withReplacement ) {
		
		int collectionSize = collection.length;
		
		int[] tempCollection = mark.core.util.Util.ints( collection );
		int[] samples = new int[sampleSize];
		
		// Without replacement, the drawn slot is overwritten by the last live element and the
		// range shrinks, so no slot is drawn twice; once the range is empty, nextInt(0) throws.
		for ( int k = 0; k < sampleSize; ) {
			int idx = Util.random( rand, 0, collectionSize - 1 );

			samples[k++] = tempCollection[idx];
			if ( !withReplacement ) {
				collectionSize -= 1;
				tempCollection[idx] = tempCollection[collectionSize];
			}
			
		}
		
		return samples;
	}
	
	public static <T> ArrayList<T> sampleUniform( Random rand, int sampleSize, Set<T> collection, boolean withReplacement ) {
		
		ArrayList<T> tempCollection = new ArrayList<T>( collection );
		ArrayList<T> samples = new ArrayList<T>();
		
		while ( samples.size() < sampleSize ) {
			
			int idx = Util.random( rand, 0, tempCollection.size() - 1 );
			samples.add( tempCollection.get( idx ) );
			
			if ( !withReplacement ) {
				tempCollection.set( idx, tempCollection.get( tempCollection.size() - 1 ) );
				tempCollection.remove( tempCollection.size() - 1 );
			}
			
		}
		
		return samples;
	}
	
	/**
	 * Computes log(x + y) from log x and log y as log_x + log(1 + e^(log_y - log_x)); log 3 and
	 * log 1 give log 3 + log(4/3) = log 4.
	 */
	public static double addInLogSpace(double log_x, double log_y) {
		// Swap so that log_x holds the larger value.
		if (log_y > log_x) {
			double temp = log_x;
			log_x = log_y;
			log_y = temp;
		}
		// Return the larger quantity unchanged if log_y is negative infinity
		// (i.e. the value being added (in probability space) is 0.)
		if (log_y == Double.NEGATIVE_INFINITY)
			return log_x;
		
		double y_minus_x = log_y - log_x; // this is negative, by construction.
		if (y_minus_x < -1000) {
			// If the difference between the two quantities is very large,
			// just return the larger of the two quantities.
			return log_x;
		}
		return log_x + Math.log1p(Math.expm1(y_minus_x) + 1.0);
		
	}

	public static double multiplyNonZero( double a, double b, boolean logSpace )
		throws Exception {
		
		// In log space multiplication is addition; in normal space any 0.0 product throws, even
		// when an input is zero, unlike Mult.apply.
		if ( logSpace ) return a + b;
		
		double rOut = a * b;
		if ( rOut == 0 ) throw new UnderflowException();
		return rOut;
		
	}
	
	public static double divide( double a, double b, boolean logSpace ) {
		return logSpace ? a - b : a / b;
	}

	public static double randomNonExtremeProbability(Random rand, double min, double max) {
		// Uniform in [min, max), since nextDouble lies in [0, 1).
		return min + (rand.nextDouble() * (max - min));
	}
	
	public static double[] randomNonExtremeProbabilities(Random rand,
			double min, double max, int nProbabilities) {
		double[] rProbabilities = new double[nProbabilities];
		for (int i = 0; i < nProbabilities; i++) {
			rProbabilities[i] = randomNonExtremeProbability(rand, min, max);
		}
		return rProbabilities;
	}
	

	public static long sum(long[] x) {
		long ret = 0;
		for (long d: x) {
			ret += d;
		}
		return ret;
	}
	
	/**
	 * An empty array returns Long.MAX_VALUE, and max likewise returns Long.MIN_VALUE.
	 */
	public static long min(long[] x) {
		long ret = Long.MAX_VALUE;
		for (long d: x) {
			if (d < ret) {
				ret = d;
			}
		}
		return ret;
	}
	
	public static long max(long[] x) {
		long ret = Long.MIN_VALUE;
		for (long d: x) {
			if (d > ret) {
				ret = d;
			}
		}
		return ret;
	}
	
	public static double mean(long[] x) {
		return sum(x)/(double)x.length;
	}
	
	/**
	 * Requires ascending order; even lengths average the two middle values, so 1, 3, 4, 8 gives
	 * 3.5.
	 */
	public static double median(long[] x) throws Exception {
		for (int i = 1; i < x.length; i++) {
			if (x[i] < x[i-1]) {
				throw new Exception("parameter to median must be sorted!");
			}
		}
		return (x.length%2) == 1 ?
			x[x.length/2] :
			((double)x[(x.length)/2 - 1] + x[(x.length)/2])/2.0;
	}
	
	/**
	 * Population deviation as the mean of squares minus the squared mean; 2 and 4 give sqrt(10 -
	 * 9) = 1.
	 */
	public static double standardDeviation(long[] x) {
		double sumX2 = 0;
		double sumX = 0;
		for (long d: x) {
			double dD = (double)d;
			sumX += dD;
			sumX2 += (dD * dD);
		}
		double meanX2 = sumX2/(double)x.length;
		double meanX = sumX/(double)x.length;
		return Math.sqrt(meanX2 - (meanX * meanX));
	}

}
