package mark.core.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Miscellaneous static methods, including:
 * <ul>
 * <li>Methods designed to make primitive arrays look and behave like Collection objects.
 * For example, the removed() method creates a copy of a primitive array with a single element
 * removed.</li>
 * <li>Methods for treating arrays and Collection objects as sets. Array sets are sorted arrays
 * in which each value appears once.</li>
 * <li>Time helpers like absoluteTime.</li>
 * </ul>
 */
public class Util {
	public static boolean min(boolean a, boolean b){
		// With false ordered before true, the smaller of two booleans is true only when both are
		// true.
		return a&&b;
	}
	
	public static char min(char a, char b){
		// Math.min on the widened ints always returns one of the two inputs, so the cast back
		// cannot change the value.
		return (char)Math.min(a, b);
	}
	
	public static byte min(byte a, byte b){
		return (byte)Math.min(a, b);
	}
	
	public static short min(short a, short b){
		return (short)Math.min(a, b);
	}

	/**
	 * Lexicographic comparator; an empty array is less than any other array.
	 */
	public static Comparator<boolean[]> BOOLEAN_ARRAY_COMPARATOR =new Comparator<boolean[]>() {
		// Arrays.compare orders a null array before any non-null one, and orders false before
		// true.
		public int compare(boolean[] a, boolean[] b) {return Arrays.compare(a, b);}
	};

	/**
	 * Lexicographic comparator, see Arrays.compare().
	 */
	public static Comparator<char[]> CHAR_ARRAY_COMPARATOR =new Comparator<char[]>() {
		public int compare(char[] a, char[] b) {return Arrays.compare(a, b);}
	};

	/**
	 * Lexicographic comparator, see Arrays.compare().
	 */
	public static Comparator<byte[]> BYTE_ARRAY_COMPARATOR =new Comparator<byte[]>() {
		public int compare(byte[] a, byte[] b) {return Arrays.compare(a, b);}
	};

	/**
	 * Lexicographic comparator, see Arrays.compare().
	 */
	public static Comparator<short[]> SHORT_ARRAY_COMPARATOR =new Comparator<short[]>() {
		public int compare(short[] a, short[] b) {return Arrays.compare(a, b);}
	};

	/**
	 * Lexicographic comparator, see Arrays.compare().
	 */
	public static Comparator<int[]> INT_ARRAY_COMPARATOR =new Comparator<int[]>() {
		public int compare(int[] a, int[] b) {return Arrays.compare(a, b);}
	};

	/**
	 * Lexicographic comparator, see Arrays.compare().
	 */
	public static Comparator<long[]> LONG_ARRAY_COMPARATOR =new Comparator<long[]>() {
		public int compare(long[] a, long[] b) {return Arrays.compare(a, b);}
	};

	/**
	 * Lexicographic comparator, see Arrays.compare().
	 */
	public static Comparator<float[]> FLOAT_ARRAY_COMPARATOR =new Comparator<float[]>() {
		public int compare(float[] a, float[] b) {return Arrays.compare(a, b);}
	};

	/**
	 * Lexicographic comparator, see Arrays.compare().
	 */
	public static Comparator<double[]> DOUBLE_ARRAY_COMPARATOR =new Comparator<double[]>() {
		// Arrays.compare on doubles follows Double.compare: -0.0 sorts before 0.0, and NaN sorts
		// after every other value.
		public int compare(double[] a, double[] b) {return Arrays.compare(a, b);}
	};

	/**
	 * Create a clone of an array and then adjust the clone with the given adjustment method.
	 * @param array
	 * @param adjustment
	 * @return
	 */
	public static boolean[] cloneAdjust(boolean[] array, AdjustBoolean adjustment){
		// The adjustment receives the copy, so the caller's array is never changed. The returned
		// array is the one the adjustment changed.
		array=booleans(array);
		adjustment.apply(array);
		return array;
	}

	/**
	 * Create a clone of an array and then adjust the clone with the given adjustment method.
	 * @param array
	 * @param adjustment
	 * @return
 	 */
	public static char[] cloneAdjust(char[] array, AdjustChar adjustment){
		array=chars(array);
		adjustment.apply(array);
		return array;
	}

	/**
	 * Create a clone of an array and then adjust the clone with the given adjustment method.
	 * @param array
	 * @param adjustment
	 * @return
 	 */
	public static byte[] cloneAdjust(byte[] array, AdjustByte adjustment){
		array=bytes(array);
		adjustment.apply(array);
		return array;
	}

	/**
	 * Create a clone of an array and then adjust the clone with the given adjustment method.
	 * @param array
	 * @param adjustment
	 * @return
 	 */
	public static short[] cloneAdjust(short[] array, AdjustShort adjustment){
		array=shorts(array);
		adjustment.apply(array);
		return array;
	}

	/**
	 * Create a clone of an array and then adjust the clone with the given adjustment method.
	 * @param array
	 * @param adjustment
	 * @return
 	 */
	public static int[] cloneAdjust(int[] array, AdjustInt adjustment){
		array=ints(array);
		adjustment.apply(array);
		return array;
	}

	/**
	 * Create a clone of an array and then adjust the clone with the given adjustment method.
	 * @param array
	 * @param adjustment
	 * @return
 	 */
	public static long[] cloneAdjust(long[] array, AdjustLong adjustment){
		array=longs(array);
		adjustment.apply(array);
		return array;
	}

	/**
	 * Create a clone of an array and then adjust the clone with the given adjustment method.
	 * @param array
	 * @param adjustment
	 * @return
 	 */
	public static float[] cloneAdjust(float[] array, AdjustFloat adjustment){
		array=floats(array);
		adjustment.apply(array);
		return array;
	}

	/**
	 * Create a clone of an array and then adjust the clone with the given adjustment method.
	 * @param array
	 * @param adjustment
	 * @return
 	 */
	public static double[] cloneAdjust(double[] array, AdjustDouble adjustment){
		array=doubles(array);
		adjustment.apply(array);
		return array;
	}

	/**
	 * Create an array and adjust its values.
	 * 
	 * Example:
	 * <code>boolean[] array=allocAdjust(3, (boolean[] x)->{x[0]=false; x[1]=false; x[2]=true;});</code>
	 * @param size
	 * @param adjustment method to update the newly created array (all values default to <code>false</code>)
	 * @return new array
	 */
	public static boolean[] allocAdjust(int size, AdjustBoolean adjustment){
		// The adjustment receives an array of exactly size elements, all false. A negative size
		// throws NegativeArraySizeException before the adjustment runs.
		boolean[] array=new boolean[size];
		adjustment.apply(array);
		return array;
	}


	/**
	 * Create an array and adjust its values.
	 * 
	 * Example:
	 * <code>char[] array=allocAdjust(3, (char[] x)->{x[0]=</code>&#39;A&#39;;<code> x[1]=x[2]=</code>&#39;x&#39;<code>;});</code>
	 * @param size
	 * @param adjustment method to update the newly created array (all values default to the zero value for the primitive type)
	 * @return new array
	 */
	public static char[] allocAdjust(int size, AdjustChar adjustment){
		char[] array=new char[size];
		adjustment.apply(array);
		return array;
	}


	/**
	 * Create an array and adjust its values.
	 * 
	 * Example:
	 * <code>byte[] array=allocAdjust(3, (byte[] x)->{x[0]=1; x[1]=2; x[2]=3;});</code>
	 * @param size
	 * @param adjustment method to update the newly created array (all values default to <code>0</code>)
	 * @return new array
	 */
	public static byte[] allocAdjust(int size, AdjustByte adjustment){
		byte[] array=new byte[size];
		adjustment.apply(array);
		return array;
	}


	/**
	 * Create an array and adjust its values.
	 * 
	 * Example:
	 * <code>short[] array=allocAdjust(3, (short[] x) -> {x[0]=1; x[1]=2; x[2]=3;});</code>
	 * @param size
	 * @param adjustment method to update the newly created array (all values default to <code>0</code>)
	 * @return new array
	 */
	public static short[] allocAdjust(int size, AdjustShort adjustment){
		short[] array=new short[size];
		adjustment.apply(array);
		return array;
	}


	/**
	 * Create an array and adjust its values.
	 * 
	 * Example:
	 * <code>int[] array=allocAdjust(3, (int[] x) -> {x[0]=1; x[1]=2; x[2]=3;});</code>
	 * @param size
	 * @param adjustment method to update the newly created array (all values default to <code>0</code>)
	 * @return new array
	 */
	public static int[] allocAdjust(int size, AdjustInt adjustment){
		int[] array=new int[size];
		adjustment.apply(array);
		return array;
	}


	/**
	 * Create an array and adjust its values.
	 * 
	 * Example:
	 * <code>long[] array=allocAdjust(3, (long[] x) -> {x[0]=1; x[1]=2; x[2]=3;});</code>
	 * @param size
	 * @param adjustment method to update the newly created array (all values default to <code>0</code>)
	 * @return new array
	 */
	public static long[] allocAdjust(int size, AdjustLong adjustment){
		long[] array=new long[size];
		adjustment.apply(array);
		return array;
	}


	/**
	 * Create an array and adjust its values.
	 * 
	 * Example:
	 * <code>float[] array=allocAdjust(3, (float[] x) -> {x[0]=1; x[1]=2; x[2]=3;});</code>
	 * @param size
	 * @param adjustment method to update the newly created array (all values default to <code>0</code>)
	 * @return new array
	 */
	public static float[] allocAdjust(int size, AdjustFloat adjustment){
		float[] array=new float[size];
		adjustment.apply(array);
		return array;
	}


	/**
	 * Create an array and adjust its values.
	 * 
	 * Example:
	 * <code>double[] array=allocAdjust(3, (double[] x) -> {x[0]=1; x[1]=2; x[2]=3;});</code>
	 * @param size
	 * @param adjustment method to update the newly created array (all values default to <code>0</code>)
	 * @return new array
	 */
	public static double[] allocAdjust(int size, AdjustDouble adjustment){
		double[] array=new double[size];
		adjustment.apply(array);
		return array;
	}

	static void checkArrayLength(int size, boolean[] array){
		// This throws Error, not Exception, so a catch(Exception) block does not stop it.
		if(size!=array.length){
			throw new Error("Incorrect array size");
		}
	}
	
	private static void checkArrayLength(int size, char[] array){
		if(size!=array.length){
			throw new Error("Incorrect array size");
		}
	}
	
	private static void checkArrayLength(int size, byte[] array){
		if(size!=array.length){
			throw new Error("Incorrect array size");
		}
	}
	
	private static void checkArrayLength(int size, short[] array){
		if(size!=array.length){
			throw new Error("Incorrect array size");
		}
	}
	
	private static void checkArrayLength(int size, int[] array){
		if(size!=array.length){
			throw new Error("Incorrect array size");
		}
	}
	
	private static void checkArrayLength(int size, long[] array){
		if(size!=array.length){
			throw new Error("Incorrect array size");
		}
	}
	
	private static void checkArrayLength(int size, float[] array){
		if(size!=array.length){
			throw new Error("Incorrect array size");
		}
	}
	
	private static void checkArrayLength(int size, double[] array){
		if(size!=array.length){
			throw new Error("Incorrect array size");
		}
	}

	/**
	 * Convert a primitive array into a list. The primitive value at each index of the array
	 * will be added to the list in the corresponding object box type.
	 * @param array
	 * @return
	 */
	public static ArrayList<Boolean> toList(boolean ... array){
		ArrayList<Boolean> ans=new ArrayList<>();
		for(boolean x: array){
			ans.add(x);
		}
		return ans;
	}

	/**
	 * Convert a primitive array into a list. The primitive value at each index of the array
	 * will be added to the list in the corresponding object box type.
	 * @param array
	 * @return
	 */
	public static ArrayList<Character> toList(char ... array){
		ArrayList<Character> ans=new ArrayList<>();
		for(char x: array){
			ans.add(x);
		}
		return ans;
	}

	/**
	 * Convert a primitive array into a list. The primitive value at each index of the array
	 * will be added to the list in the corresponding object box type.
	 * @param array
	 * @return
	 */
	public static ArrayList<Byte> toList(byte ... array){
		ArrayList<Byte> ans=new ArrayList<>();
		for(byte x: array){
			ans.add(x);
		}
		return ans;
	}

	/**
	 * Convert a primitive array into a list. The primitive value at each index of the array
	 * will be added to the list in the corresponding object box type.
	 * @param array
	 * @return
	 */
	public static ArrayList<Short> toList(short ... array){
		ArrayList<Short> ans=new ArrayList<>();
		for(short x: array){
			ans.add(x);
		}
		return ans;
	}

	/**
	 * Convert a primitive array into a list. The primitive value at each index of the array
	 * will be added to the list in the corresponding object box type.
	 * @param array
	 * @return
	 */
	public static ArrayList<Integer> toList(int ... array){
		ArrayList<Integer> ans=new ArrayList<>();
		for(int x: array){
			ans.add(x);
		}
		return ans;
	}

	/**
	 * Convert a primitive array into a list. The primitive value at each index of the array
	 * will be added to the list in the corresponding object box type.
	 * @param array
	 * @return
	 */
	public static ArrayList<Long> toList(long ... array){
		ArrayList<Long> ans=new ArrayList<>();
		for(long x: array){
			ans.add(x);
		}
		return ans;
	}

	/**
	 * Convert a primitive array into a list. The primitive value at each index of the array
	 * will be added to the list in the corresponding object box type.
	 * @param array
	 * @return
	 */
	public static ArrayList<Float> toList(float ... array){
		ArrayList<Float> ans=new ArrayList<>();
		for(float x: array){
			ans.add(x);
		}
		return ans;
	}

	/**
	 * Convert a primitive array into a list. The primitive value at each index of the array
	 * will be added to the list in the corresponding object box type.
	 * @param array
	 * @return
	 */
	public static ArrayList<Double> toList(double ... array){
		ArrayList<Double> ans=new ArrayList<>();
		for(double x: array){
			ans.add(x);
		}
		return ans;
	}

	/**
	 * Convert a jagged primitive array into a list 
	 * @param array
	 * @return
	 */
	public static ArrayList<boolean[]> toList(boolean[][] array){
		ArrayList<boolean[]> ans=new ArrayList<>();
		for(boolean[] x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a jagged primitive array into a list 
	 * @param array
	 * @return
	 */
	public static ArrayList<char[]> toList(char[][] array){
		ArrayList<char[]> ans=new ArrayList<>();
		for(char[] x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a jagged primitive array into a list 
	 * @param array
	 * @return
	 */
	public static ArrayList<byte[]> toList(byte[][] array){
		ArrayList<byte[]> ans=new ArrayList<>();
		for(byte[] x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a jagged primitive array into a list 
	 * @param array
	 * @return
	 */
	public static ArrayList<short[]> toList(short[][] array){
		ArrayList<short[]> ans=new ArrayList<>();
		for(short[] x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a jagged primitive array into a list 
	 * @param array
	 * @return
	 */
	public static ArrayList<int[]> toList(int[][] array){
		// The rows are added by reference, not copied, so changes to a row show in both the array
		// and the list.
		ArrayList<int[]> ans=new ArrayList<>();
		for(int[] x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a jagged primitive array into a list 
	 * @param array
	 * @return
	 */
	public static ArrayList<long[]> toList(long[][] array){
		ArrayList<long[]> ans=new ArrayList<>();
		for(long[] x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a jagged primitive array into a list 
	 * @param array
	 * @return
	 */
	public static ArrayList<float[]> toList(float[][] array){
		ArrayList<float[]> ans=new ArrayList<>();
		for(float[] x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a jagged primitive array into a list 
	 * @param array
	 * @return
	 */
	public static ArrayList<double[]> toList(double[][] array){
		ArrayList<double[]> ans=new ArrayList<>();
		for(double[] x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a primitive array into a set.
	 * @param array
	 * @return
	 */
	public static HashSet<Boolean> toSet(boolean ... array){
		HashSet<Boolean> ans=new HashSet<>();
		for(boolean x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a primitive array into a set.
	 * @param array
	 * @return
	 */
	public static HashSet<Character> toSet(char ... array){
		HashSet<Character> ans=new HashSet<>();
		for(char x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a primitive array into a set.
	 * @param array
	 * @return
	 */
	public static HashSet<Byte> toSet(byte ... array){
		HashSet<Byte> ans=new HashSet<>();
		for(byte x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a primitive array into a set.
	 * @param array
	 * @return
	 */
	public static HashSet<Short> toSet(short ... array){
		HashSet<Short> ans=new HashSet<>();
		for(short x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a primitive array into a set.
	 * @param array
	 * @return
	 */
	public static HashSet<Integer> toSet(int ... array){
		HashSet<Integer> ans=new HashSet<>();
		for(int x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a primitive array into a set.
	 * @param array
	 * @return
	 */
	public static HashSet<Long> toSet(long ... array){
		HashSet<Long> ans=new HashSet<>();
		for(long x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a primitive array into a set.
	 * @param array
	 * @return
	 */
	public static HashSet<Float> toSet(float ... array){
		// HashSet compares with Float.equals, so all NaN values collapse into one entry and 0.0f
		// and -0.0f stay separate. numValues and indexOf use ==, which does the opposite on both
		// points.
		HashSet<Float> ans=new HashSet<>();
		for(float x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a primitive array into a set.
	 * @param array
	 * @return
	 */
	public static HashSet<Double> toSet(double ... array){
		HashSet<Double> ans=new HashSet<>();
		for(double x: array){
			ans.add(x);
		}
		return ans;
	}


	/**
	 * Convert a primitive array into an ordered set.
	 * @param array
	 * @return
	 */
	public static OrderedSet<Boolean> toOrderedSet(boolean ... array){
		return new OrderedSet<>(toList(array));
	}


	/**
	 * Convert a primitive array into an ordered set.
	 * @param array
	 * @return
	 */
	public static OrderedSet<Character> toOrderedSet(char ... array){
		return new OrderedSet<>(toList(array));
	}


	/**
	 * Convert a primitive array into an ordered set.
	 * @param array
	 * @return
	 */
	public static OrderedSet<Byte> toOrderedSet(byte ... array){
		return new OrderedSet<>(toList(array));
	}


	/**
	 * Convert a primitive array into an ordered set.
	 * @param array
	 * @return
	 */
	public static OrderedSet<Short> toOrderedSet(short ... array){
		return new OrderedSet<>(toList(array));
	}


	/**
	 * Convert a primitive array into an ordered set.
	 * @param array
	 * @return
	 */
	public static OrderedSet<Integer> toOrderedSet(int ... array){
		return new OrderedSet<>(toList(array));
	}


	/**
	 * Convert a primitive array into an ordered set.
	 * @param array
	 * @return
	 */
	public static OrderedSet<Long> toOrderedSet(long ... array){
		return new OrderedSet<>(toList(array));
	}


	/**
	 * Convert a primitive array into an ordered set.
	 * @param array
	 * @return
	 */
	public static OrderedSet<Float> toOrderedSet(float ... array){
		return new OrderedSet<>(toList(array));
	}


	/**
	 * Convert a primitive array into an ordered set.
	 * @param array
	 * @return
	 */
	public static OrderedSet<Double> toOrderedSet(double ... array){
		return new OrderedSet<>(toList(array));
	}


	/**
	 * Copy a collection into a preallocated, fixed-sized primitive array
	 * @param src
	 * @param dst
	 */
	public static void copy(Collection<Boolean> src, boolean[] dst) {
		// The length check comes first, so the loop cannot write past dst, and on a mismatch dst
		// is left untouched. A null element in src throws NullPointerException when unboxed, after
		// the earlier values are already written.
		checkArrayLength(src.size(), dst);
		int i=0;
		for(boolean x: src) dst[i++]=x;
	}

	/**
	 * Copy a collection into a preallocated, fixed-sized primitive array
	 * @param src
	 * @param dst
	 */
	public static void copy(Collection<Character> src, char[] dst) {
		checkArrayLength(src.size(), dst);
		int i=0;
		for(char x: src) dst[i++]=x;
	}

	/**
	 * Copy a collection into a preallocated, fixed-sized primitive array
	 * @param src
	 * @param dst
	 */
	public static void copy(Collection<Byte> src, byte[] dst) {
		checkArrayLength(src.size(), dst);
		int i=0;
		for(byte x: src) dst[i++]=x;
	}

	/**
	 * Copy a collection into a preallocated, fixed-sized primitive array
	 * @param src
	 * @param dst
	 */
	public static void copy(Collection<Short> src, short[] dst) {
		checkArrayLength(src.size(), dst);
		int i=0;
		for(short x: src) dst[i++]=x;
	}

	/**
	 * Copy a collection into a preallocated, fixed-sized primitive array
	 * @param src
	 * @param dst
	 */
	public static void copy(Collection<Integer> src, int[] dst) {
		checkArrayLength(src.size(), dst);
		int i=0;
		for(int x: src) dst[i++]=x;
	}

	/**
	 * Copy a collection into a preallocated, fixed-sized primitive array
	 * @param src
	 * @param dst
	 */
	public static void copy(Collection<Long> src, long[] dst) {
		checkArrayLength(src.size(), dst);
		int i=0;
		for(long x: src) dst[i++]=x;
	}

	/**
	 * Copy a collection into a preallocated, fixed-sized primitive array
	 * @param src
	 * @param dst
	 */
	public static void copy(Collection<Float> src, float[] dst) {
		checkArrayLength(src.size(), dst);
		int i=0;
		for(float x: src) dst[i++]=x;
	}

	/**
	 * Copy a collection into a preallocated, fixed-sized primitive array
	 * @param src
	 * @param dst
	 */
	public static void copy(Collection<Double> src, double[] dst) {
		checkArrayLength(src.size(), dst);
		int i=0;
		for(double x: src) dst[i++]=x;
	}

	/**
	 * Convert a collection to a primitive array
	 * @param src
	 */
	public static boolean[] toBooleanArray(Collection<Boolean> src) {
		boolean[] ans=new boolean[src.size()];
		int i=0;
		for(boolean x: src) ans[i++]=x;
		return ans;
	}

	/**
	 * Convert a collection to a primitive array
	 * @param src
	 */
	public static char[] toCharArray(Collection<Character> src) {
		char[] ans=new char[src.size()];
		int i=0;
		for(char x: src) ans[i++]=x;
		return ans;
	}

	/**
	 * Convert a collection to a primitive array
	 * @param src
	 */
	public static byte[] toByteArray(Collection<Byte> src) {
		byte[] ans=new byte[src.size()];
		int i=0;
		for(byte x: src) ans[i++]=x;
		return ans;
	}

	/**
	 * Convert a collection to a primitive array
	 * @param src
	 */
	public static short[] toShortArray(Collection<Short> src) {
		short[] ans=new short[src.size()];
		int i=0;
		for(short x: src) ans[i++]=x;
		return ans;
	}

	/**
	 * Convert a collection to a primitive array
	 * @param src
	 */
	public static int[] toIntArray(Collection<Integer> src) {
		// The array is sized from src.size() before iterating. A null element throws
		// NullPointerException when unboxed.
		int[] ans=new int[src.size()];
		int i=0;
		for(int x: src) ans[i++]=x;
		return ans;
	}

	/**
	 * Convert a collection to a primitive array
	 * @param src
	 */
	public static long[] toLongArray(Collection<Long> src) {
		long[] ans=new long[src.size()];
		int i=0;
		for(long x: src) ans[i++]=x;
		return ans;
	}

	/**
	 * Convert a collection to a primitive array
	 * @param src
	 */
	public static float[] toFloatArray(Collection<Float> src) {
		float[] ans=new float[src.size()];
		int i=0;
		for(float x: src) ans[i++]=x;
		return ans;
	}

	/**
	 * Convert a collection to a primitive array
	 * @param src
	 */
	public static double[] toDoubleArray(Collection<Double> src) {
		double[] ans=new double[src.size()];
		int i=0;
		for(double x: src) ans[i++]=x;
		return ans;
	}

	/**
	 * Create a new primitive array from an array of elements, like Arrays.copyOf().
	 * @param array
	 * @return clone of array
	 */
	public static boolean[] booleans(boolean ... array){
		return Arrays.copyOf(array, array.length);
	}

	/**
	 * Create a new primitive array from an array of elements, like Arrays.copyOf().
	 * @param array
	 * @return clone of array
	 */
	public static char[] chars(char ... array){
		return Arrays.copyOf(array, array.length);
	}

	/**
	 * Create a new primitive array from an array of elements, like Arrays.copyOf().
	 * @param array
	 * @return clone of array
	 */
	public static byte[] bytes(byte ... array){
		return Arrays.copyOf(array, array.length);
	}

	/**
	 * Create a new primitive array from an array of elements, like Arrays.copyOf().
	 * @param array
	 * @return clone of array
	 */
	public static short[] shorts(short ... array){
		return Arrays.copyOf(array, array.length);
	}

	/**
	 * Create a new primitive array from an array of elements, like Arrays.copyOf().
	 * @param array
	 * @return clone of array
	 */
	public static int[] ints(int ... array){
		return Arrays.copyOf(array, array.length);
	}

	/**
	 * Create a new primitive array from an array of elements, like Arrays.copyOf().
	 * @param array
	 * @return clone of array
	 */
	public static long[] longs(long ... array){
		return Arrays.copyOf(array, array.length);
	}

	/**
	 * Create a new primitive array from an array of elements, like Arrays.copyOf().
	 * @param array
	 * @return clone of array
	 */
	public static float[] floats(float ... array){
		return Arrays.copyOf(array, array.length);
	}

	/**
	 * Create a new primitive array from an array of elements, like Arrays.copyOf().
	 * @param array
	 * @return clone of array
	 */
	public static double[] doubles(double ... array){
		return Arrays.copyOf(array, array.length);
	}


	/**
	 * Create a byte[] from an int[], narrowing each value to a byte.
	 * @param array
	 * @return
	 */
	public static byte[] bytes(int ... array){
		// Each value keeps only its low 8 bits: 200 becomes -56 and 256 becomes 0.
		return allocAdjust(array.length, (AdjustByte) x->{
			for(int i=0; i<array.length; i++) x[i]=(byte)array[i];
		});
	}


	/**
	 * Create a short[] from an int[], narrowing each value to a short.
	 * @param array
	 * @return
	 */
	public static short[] shorts(int ... array){
		// Each value keeps only its low 16 bits: 70000 becomes 4464 and 40000 becomes -25536.
		return allocAdjust(array.length, (AdjustShort) x->{
			for(int i=0; i<x.length; i++) x[i]=(short)array[i];
		});
	}

	/**
	 * Copy a jagged primitive array of boolean elements.
	 * @param src
	 * @return dst
	 */
	public static boolean[][] clone(boolean[] ... src){
		boolean[][] dst=new boolean[src.length][];
		for(int i=0; i<dst.length; i++){
			dst[i]=booleans(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of char elements.
	 * @param src
	 * @return dst
	 */
	public static char[][] clone(char[]... src){
		char[][] dst=new char[src.length][];
		for(int i=0; i<dst.length; i++){
			dst[i]=chars(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of byte elements.
	 * @param src
	 * @return dst
	 */
	public static byte[][] clone(byte[]... src){
		byte[][] dst=new byte[src.length][];
		for(int i=0; i<dst.length; i++){
			// bytes(src[i]) resolves to the byte... overload and copies the row, not to
			// bytes(int...), because a byte[] cannot be passed where an int[] is expected.
			dst[i]=bytes(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of short elements.
	 * @param src
	 * @return dst
	 */
	public static short[][] clone(short[]... src){
		short[][] dst=new short[src.length][];
		for(int i=0; i<dst.length; i++){
			// shorts(src[i]) resolves to the short... overload and copies the row, not to
			// shorts(int...), because a short[] cannot be passed where an int[] is expected.
			dst[i]=shorts(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of int elements.
	 * @param src
	 * @return dst
	 */
	public static int[][] clone(int[]... src){
		int[][] dst=new int[src.length][];
		for(int i=0; i<dst.length; i++){
			dst[i]=ints(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of long elements.
	 * @param src
	 * @return dst
	 */
	public static long[][] clone(long[]... src){
		long[][] dst=new long[src.length][];
		for(int i=0; i<dst.length; i++){
			dst[i]=longs(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of float elements.
	 * @param src
	 * @return dst
	 */
	public static float[][] clone(float[]... src){
		float[][] dst=new float[src.length][];
		for(int i=0; i<dst.length; i++){
			dst[i]=floats(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of double elements.
	 * @param src
	 * @return dst
	 */
	public static double[][] clone(double[]... src){
		double[][] dst=new double[src.length][];
		for(int i=0; i<dst.length; i++){
			dst[i]=doubles(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of boolean elements.
	 * @param src
	 * @return dst
	 */
	public static boolean[][][] clone(boolean[][] ... src){
		boolean[][][] dst=new boolean[src.length][][];
		for(int i=0; i<dst.length; i++){
			dst[i]=clone(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of char elements.
	 * @param src
	 * @return dst
	 */
	public static char[][][] clone(char[][]... src){
		char[][][] dst=new char[src.length][][];
		for(int i=0; i<dst.length; i++){
			dst[i]=clone(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of byte elements.
	 * @param src
	 * @return dst
	 */
	public static byte[][][] clone(byte[][]... src){
		byte[][][] dst=new byte[src.length][][];
		for(int i=0; i<dst.length; i++){
			dst[i]=clone(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of short elements.
	 * @param src
	 * @return dst
	 */
	public static short[][][] clone(short[][]... src){
		short[][][] dst=new short[src.length][][];
		for(int i=0; i<dst.length; i++){
			dst[i]=clone(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of int elements.
	 * @param src
	 * @return dst
	 */
	public static int[][][] clone(int[][]... src){
		int[][][] dst=new int[src.length][][];
		for(int i=0; i<dst.length; i++){
			dst[i]=clone(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of long elements.
	 * @param src
	 * @return dst
	 */
	public static long[][][] clone(long[][]... src){
		long[][][] dst=new long[src.length][][];
		for(int i=0; i<dst.length; i++){
			dst[i]=clone(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of float elements.
	 * @param src
	 * @return dst
	 */
	public static float[][][] clone(float[][]... src){
		float[][][] dst=new float[src.length][][];
		for(int i=0; i<dst.length; i++){
			dst[i]=clone(src[i]);
		}
		return dst;
	}
	

	/**
	 * Copy a jagged primitive array of double elements.
	 * @param src
	 * @return dst
	 */
	public static double[][][] clone(double[][]... src){
		double[][][] dst=new double[src.length][][];
		for(int i=0; i<dst.length; i++){
			dst[i]=clone(src[i]);
		}
		return dst;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(boolean[][] first, boolean[][] second){
		// Rows are compared with Arrays.equals, where two null rows count as equal. A null outer
		// array throws NullPointerException.
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!Arrays.equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(char[][] first, char[][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!Arrays.equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(byte[][] first, byte[][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!Arrays.equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(short[][] first, short[][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!Arrays.equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(int[][] first, int[][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!Arrays.equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(long[][] first, long[][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!Arrays.equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(float[][] first, float[][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			// Arrays.equals on float rows treats NaN as equal to NaN and 0.0f as different from
			// -0.0f, unlike the == used by numValues.
			if(!Arrays.equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(double[][] first, double[][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!Arrays.equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(boolean[][][] first, boolean[][][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(char[][][] first, char[][][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(byte[][][] first, byte[][][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(short[][][] first, short[][][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(int[][][] first, int[][][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(long[][][] first, long[][][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(float[][][] first, float[][][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return true if two jagged array objects have the same dimensions and the same values
	 * for each element.
	 * @param first
	 * @param second
	 * @return
	 */
	public static boolean equals(double[][][] first, double[][][] second){
		if(first.length!=second.length) return false;
		for(int i=0; i<first.length; i++){
			if(!equals(first[i], second[i])) return false;
		}
		return true;
	}
	

	/**
	 * Return the total number of elements in an array of primitive arrays.
	 * @param arrays
	 * @return
	 */
	public static int sumOfLengths(boolean[] ... arrays){
		int ans=0;
		for(boolean[] a: arrays) ans+=a.length;
		return ans;
	}


	/**
	 * Return the total number of elements in an array of primitive arrays.
	 * @param arrays
	 * @return
	 */
	public static int sumOfLengths(char[] ... arrays){
		int ans=0;
		for(char[] a: arrays) ans+=a.length;
		return ans;
	}


	/**
	 * Return the total number of elements in an array of primitive arrays.
	 * @param arrays
	 * @return
	 */
	public static int sumOfLengths(byte[] ... arrays){
		int ans=0;
		for(byte[] a: arrays) ans+=a.length;
		return ans;
	}


	/**
	 * Return the total number of elements in an array of primitive arrays.
	 * @param arrays
	 * @return
	 */
	public static int sumOfLengths(short[] ... arrays){
		int ans=0;
		for(short[] a: arrays) ans+=a.length;
		return ans;
	}


	/**
	 * Return the total number of elements in an array of primitive arrays.
	 * @param arrays
	 * @return
	 */
	public static int sumOfLengths(int[] ... arrays){
		int ans=0;
		for(int[] a: arrays) ans+=a.length;
		return ans;
	}


	/**
	 * Return the total number of elements in an array of primitive arrays.
	 * @param arrays
	 * @return
	 */
	public static int sumOfLengths(long[] ... arrays){
		int ans=0;
		for(long[] a: arrays) ans+=a.length;
		return ans;
	}


	/**
	 * Return the total number of elements in an array of primitive arrays.
	 * @param arrays
	 * @return
	 */
	public static int sumOfLengths(float[] ... arrays){
		int ans=0;
		for(float[] a: arrays) ans+=a.length;
		return ans;
	}


	/**
	 * Return the total number of elements in an array of primitive arrays.
	 * @param arrays
	 * @return
	 */
	public static int sumOfLengths(double[] ... arrays){
		int ans=0;
		for(double[] a: arrays) ans+=a.length;
		return ans;
	}


	/**
	 * Swap two values in an array
	 * @param i
	 * @param j
	 * @param array
	 */
	public static void swap(int i, int j, boolean ... array){
		boolean t=array[i];
		array[i]=array[j];
		array[j]=t;
	}


	/**
	 * Swap two values in an array
	 * @param i
	 * @param j
	 * @param array
	 */
	public static void swap(int i, int j, char ... array){
		char t=array[i];
		array[i]=array[j];
		array[j]=t;
	}


	/**
	 * Swap two values in an array
	 * @param i
	 * @param j
	 * @param array
	 */
	public static void swap(int i, int j, byte ... array){
		byte t=array[i];
		array[i]=array[j];
		array[j]=t;
	}


	/**
	 * Swap two values in an array
	 * @param i
	 * @param j
	 * @param array
	 */
	public static void swap(int i, int j, short ... array){
		short t=array[i];
		array[i]=array[j];
		array[j]=t;
	}


	/**
	 * Swap two values in an array
	 * @param i
	 * @param j
	 * @param array
	 */
	public static void swap(int i, int j, int ... array){
		int t=array[i];
		array[i]=array[j];
		array[j]=t;
	}


	/**
	 * Swap two values in an array
	 * @param i
	 * @param j
	 * @param array
	 */
	public static void swap(int i, int j, long ... array){
		long t=array[i];
		array[i]=array[j];
		array[j]=t;
	}


	/**
	 * Swap two values in an array
	 * @param i
	 * @param j
	 * @param array
	 */
	public static void swap(int i, int j, float ... array){
		float t=array[i];
		array[i]=array[j];
		array[j]=t;
	}


	/**
	 * Swap two values in an array
	 * @param i
	 * @param j
	 * @param array
	 */
	public static void swap(int i, int j, double ... array){
		double t=array[i];
		array[i]=array[j];
		array[j]=t;
	}


	/**
	 * Create a clone of an array with two values swapped.
	 * @param i
	 * @param j
	 * @param array
	 * @return a new array with the tuple swapped
	 */
	public static boolean[] swapped(int i, int j, boolean ... array){
		// When i equals j the result is an unchanged copy.
		return cloneAdjust(array, t -> swap(i, j, t));
	}


	/**
	 * Create a clone of an array with two values swapped.
	 * @param i
	 * @param j
	 * @param array
	 * @return a new array with the tuple swapped
	 */
	public static char[] swapped(int i, int j, char ... array){
		return cloneAdjust(array, t -> swap(i, j, t));
	}


	/**
	 * Create a clone of an array with two values swapped.
	 * @param i
	 * @param j
	 * @param array
	 * @return a new array with the tuple swapped
	 */
	public static byte[] swapped(int i, int j, byte ... array){
		return cloneAdjust(array, t -> swap(i, j, t));
	}


	/**
	 * Create a clone of an array with two values swapped.
	 * @param i
	 * @param j
	 * @param array
	 * @return a new array with the tuple swapped
	 */
	public static short[] swapped(int i, int j, short ... array){
		return cloneAdjust(array, t -> swap(i, j, t));
	}


	/**
	 * Create a clone of an array with two values swapped.
	 * @param i
	 * @param j
	 * @param array
	 * @return a new array with the tuple swapped
	 */
	public static int[] swapped(int i, int j, int ... array){
		return cloneAdjust(array, t -> swap(i, j, t));
	}


	/**
	 * Create a clone of an array with two values swapped.
	 * @param i
	 * @param j
	 * @param array
	 * @return a new array with the tuple swapped
	 */
	public static long[] swapped(int i, int j, long ... array){
		return cloneAdjust(array, t -> swap(i, j, t));
	}


	/**
	 * Create a clone of an array with two values swapped.
	 * @param i
	 * @param j
	 * @param array
	 * @return a new array with the tuple swapped
	 */
	public static float[] swapped(int i, int j, float ... array){
		return cloneAdjust(array, t -> swap(i, j, t));
	}


	/**
	 * Create a clone of an array with two values swapped.
	 * @param i
	 * @param j
	 * @param array
	 * @return a new array with the tuple swapped
	 */
	public static double[] swapped(int i, int j, double ... array){
		return cloneAdjust(array, t -> swap(i, j, t));
	}


	/**
	 * Concatenate an array of primitve arrays into a single array.
	 * @param arrays
	 * @return
	 */
	public static boolean[] concat(boolean[] ... arrays){
		// Arrays are copied in argument order. index is the running total of lengths copied so far
		// and ends equal to the result length. Example: {1,2}, {} and {3} give {1,2,3}.
		boolean[] ans=new boolean[sumOfLengths(arrays)];
		int index=0;
		for(boolean[] a: arrays){
			System.arraycopy(a, 0, ans, index, a.length);
			index+=a.length;
		}
		return ans;
	}

	/**
	 * Concatenate an array of primitve arrays into a single array.
	 * @param arrays
	 * @return
	 */
	public static char[] concat(char[] ... arrays){
		char[] ans=new char[sumOfLengths(arrays)];
		int index=0;
		for(char[] a: arrays){
			System.arraycopy(a, 0, ans, index, a.length);
			index+=a.length;
		}
		return ans;
	}

	/**
	 * Concatenate an array of primitve arrays into a single array.
	 * @param arrays
	 * @return
	 */
	public static byte[] concat(byte[] ... arrays){
		byte[] ans=new byte[sumOfLengths(arrays)];
		int index=0;
		for(byte[] a: arrays){
			System.arraycopy(a, 0, ans, index, a.length);
			index+=a.length;
		}
		return ans;
	}

	/**
	 * Concatenate an array of primitve arrays into a single array.
	 * @param arrays
	 * @return
	 */
	public static short[] concat(short[] ... arrays){
		short[] ans=new short[sumOfLengths(arrays)];
		int index=0;
		for(short[] a: arrays){
			System.arraycopy(a, 0, ans, index, a.length);
			index+=a.length;
		}
		return ans;
	}

	/**
	 * Concatenate an array of primitve arrays into a single array.
	 * @param arrays
	 * @return
	 */
	public static int[] concat(int[] ... arrays){
		int[] ans=new int[sumOfLengths(arrays)];
		int index=0;
		for(int[] a: arrays){
			System.arraycopy(a, 0, ans, index, a.length);
			index+=a.length;
		}
		return ans;
	}

	/**
	 * Concatenate an array of primitve arrays into a single array.
	 * @param arrays
	 * @return
	 */
	public static long[] concat(long[] ... arrays){
		long[] ans=new long[sumOfLengths(arrays)];
		int index=0;
		for(long[] a: arrays){
			System.arraycopy(a, 0, ans, index, a.length);
			index+=a.length;
		}
		return ans;
	}

	/**
	 * Concatenate an array of primitve arrays into a single array.
	 * @param arrays
	 * @return
	 */
	public static float[] concat(float[] ... arrays){
		float[] ans=new float[sumOfLengths(arrays)];
		int index=0;
		for(float[] a: arrays){
			System.arraycopy(a, 0, ans, index, a.length);
			index+=a.length;
		}
		return ans;
	}

	/**
	 * Concatenate an array of primitve arrays into a single array.
	 * @param arrays
	 * @return
	 */
	public static double[] concat(double[] ... arrays){
		double[] ans=new double[sumOfLengths(arrays)];
		int index=0;
		for(double[] a: arrays){
			System.arraycopy(a, 0, ans, index, a.length);
			index+=a.length;
		}
		return ans;
	}

	/**
	 * Reverse the values in a single-dimension primitve array
	 * @param array
	 */
	public static void reverse(boolean ... array){
		// j starts at the last index, and the two ends swap inward until they meet. The middle
		// value of an odd-length array stays in place, and for an empty array j is -1, so nothing
		// runs.
		int j=array.length-1;
		for(int i=0; i<j; i++, j--){
			swap(i, j, array);
		}
	}

	/**
	 * Reverse the values in a single-dimension primitve array
	 * @param array
	 */
	public static void reverse(char ... array){
		int j=array.length-1;
		for(int i=0; i<j; i++, j--){
			swap(i, j, array);
		}
	}

	/**
	 * Reverse the values in a single-dimension primitve array
	 * @param array
	 */
	public static void reverse(byte ... array){
		int j=array.length-1;
		for(int i=0; i<j; i++, j--){
			swap(i, j, array);
		}
	}

	/**
	 * Reverse the values in a single-dimension primitve array
	 * @param array
	 */
	public static void reverse(short ... array){
		int j=array.length-1;
		for(int i=0; i<j; i++, j--){
			swap(i, j, array);
		}
	}

	/**
	 * Reverse the values in a single-dimension primitve array
	 * @param array
	 */
	public static void reverse(int ... array){
		int j=array.length-1;
		for(int i=0; i<j; i++, j--){
			swap(i, j, array);
		}
	}

	/**
	 * Reverse the values in a single-dimension primitve array
	 * @param array
	 */
	public static void reverse(long ... array){
		int j=array.length-1;
		for(int i=0; i<j; i++, j--){
			swap(i, j, array);
		}
	}

	/**
	 * Reverse the values in a single-dimension primitve array
	 * @param array
	 */
	public static void reverse(float ... array){
		int j=array.length-1;
		for(int i=0; i<j; i++, j--){
			swap(i, j, array);
		}
	}

	/**
	 * Reverse the values in a single-dimension primitve array
	 * @param array
	 */
	public static void reverse(double ... array){
		int j=array.length-1;
		for(int i=0; i<j; i++, j--){
			swap(i, j, array);
		}
	}

	/**
	 * Create a reversed clone of a single-dimension primitve array.
	 * @param array
	 * @return a reversed clone
	 */
	public static boolean[] reversed(boolean ... array){
		return cloneAdjust(array, Util::reverse);
	}

	/**
	 * Create a reversed clone of a single-dimension primitve array.
	 * @param array
	 * @return a reversed clone
	 */
	public static char[] reversed(char ... array){
		return cloneAdjust(array, Util::reverse);
	}

	/**
	 * Create a reversed clone of a single-dimension primitve array.
	 * @param array
	 * @return a reversed clone
	 */
	public static byte[] reversed(byte ... array){
		return cloneAdjust(array, Util::reverse);
	}

	/**
	 * Create a reversed clone of a single-dimension primitve array.
	 * @param array
	 * @return a reversed clone
	 */
	public static short[] reversed(short ... array){
		return cloneAdjust(array, Util::reverse);
	}

	/**
	 * Create a reversed clone of a single-dimension primitve array.
	 * @param array
	 * @return a reversed clone
	 */
	public static int[] reversed(int ... array){
		return cloneAdjust(array, Util::reverse);
	}

	/**
	 * Create a reversed clone of a single-dimension primitve array.
	 * @param array
	 * @return a reversed clone
	 */
	public static long[] reversed(long ... array){
		return cloneAdjust(array, Util::reverse);
	}

	/**
	 * Create a reversed clone of a single-dimension primitve array.
	 * @param array
	 * @return a reversed clone
	 */
	public static float[] reversed(float ... array){
		return cloneAdjust(array, Util::reverse);
	}

	/**
	 * Create a reversed clone of a single-dimension primitve array.
	 * @param array
	 * @return a reversed clone
	 */
	public static double[] reversed(double ... array){
		return cloneAdjust(array, Util::reverse);
	}

	/**
	 * Count the number of times a value appears in an array
	 * @param value
	 * @param array
	 * @return
	 */
	public static int numValues(boolean value, boolean ... array){
		int ans=0;
		for(boolean v: array){
			if(v==value) ans++;
		}
		return ans;
	}

	/**
	 * Count the number of times a value appears in an array
	 * @param value
	 * @param array
	 * @return
	 */
	public static int numValues(char value, char ... array){
		int ans=0;
		for(char v: array){
			if(v==value) ans++;
		}
		return ans;
	}

	/**
	 * Count the number of times a value appears in an array
	 * @param value
	 * @param array
	 * @return
	 */
	public static int numValues(byte value, byte ... array){
		int ans=0;
		for(byte v: array){
			if(v==value) ans++;
		}
		return ans;
	}

	/**
	 * Count the number of times a value appears in an array
	 * @param value
	 * @param array
	 * @return
	 */
	public static int numValues(short value, short ... array){
		int ans=0;
		for(short v: array){
			if(v==value) ans++;
		}
		return ans;
	}

	/**
	 * Count the number of times a value appears in an array
	 * @param value
	 * @param array
	 * @return
	 */
	public static int numValues(int value, int ... array){
		int ans=0;
		for(int v: array){
			if(v==value) ans++;
		}
		return ans;
	}

	/**
	 * Count the number of times a value appears in an array
	 * @param value
	 * @param array
	 * @return
	 */
	public static int numValues(long value, long ... array){
		int ans=0;
		for(long v: array){
			if(v==value) ans++;
		}
		return ans;
	}

	/**
	 * Count the number of times a value appears in an array
	 * @param value
	 * @param array
	 * @return
	 */
	public static int numValues(float value, float ... array){
		int ans=0;
		for(float v: array){
			// == never matches NaN, so a NaN value always counts 0, while 0.0f and -0.0f count
			// each other.
			if(v==value) ans++;
		}
		return ans;
	}

	/**
	 * Count the number of times a value appears in an array
	 * @param value
	 * @param array
	 * @return
	 */
	public static int numValues(double value, double ... array){
		int ans=0;
		for(double v: array){
			if(v==value) ans++;
		}
		return ans;
	}

	/**
	 * Create an array whose values are an arithmetic sequence starting at <code>first</code>, adding <code>delta</code>
	 * to create successive values, ending with the greatest such value less than <code>last</code>.
	 * @param first start value (initial array value)
	 * @param last end value (exclusive)
	 * @param delta step size (must be a positive integer)
	 * @return arithmetic sequence
	 */
	public static char[] increasingChars(char first, char last, int delta){
		int range=last-first;
		// Same sizing as increasingInts; the char values are widened to int for the subtraction.
		char[] ans=new char[range/delta+(range%delta>0? 1: 0)];
		int index=0;
		for(char x=first; x<last; x+=delta){
			ans[index++]=x;
		}
		return ans;
	}

	/**
	 * Create an array whose values are an arithmetic sequence starting at <code>first</code>, adding <code>delta</code>
	 * to create successive values, ending with the greatest such value less than <code>last</code>.
	 * @param first start value (initial array value)
	 * @param last end value (exclusive)
	 * @param delta step size (must be a positive integer)
	 * @return arithmetic sequence
	 */
	public static byte[] increasingBytes(byte first, byte last, int delta){
		int range=last-first;
		byte[] ans=new byte[range/delta+(range%delta>0? 1: 0)];
		int index=0;
		for(byte x=first; x<last; x+=delta){
			ans[index++]=x;
		}
		return ans;
	}

	/**
	 * Create an array whose values are an arithmetic sequence starting at <code>first</code>, adding <code>delta</code>
	 * to create successive values, ending with the greatest such value less than <code>last</code>.
	 * @param first start value (initial array value)
	 * @param last end value (exclusive)
	 * @param delta step size (must be a positive integer)
	 * @return arithmetic sequence
	 */
	public static short[] increasingShorts(short first, short last, int delta){
		int range=last-first;
		short[] ans=new short[range/delta+(range%delta>0? 1: 0)];
		int index=0;
		for(short x=first; x<last; x+=delta){
			ans[index++]=x;
		}
		return ans;
	}

	/**
	 * Create an array whose values are an arithmetic sequence starting at <code>first</code>, adding <code>delta</code>
	 * to create successive values, ending with the greatest such value less than <code>last</code>.
	 * @param first start value (initial array value)
	 * @param last end value (exclusive)
	 * @param delta step size (must be a positive integer)
	 * @return arithmetic sequence
	 */
	public static int[] increasingInts(int first, int last, int delta){
		int range=last-first;
		// The size is range/delta rounded up. For first=0, last=10, delta=3 that is 10/3=3 plus 1
		// for the remainder, giving the four values 0, 3, 6, 9. When last equals first the array
		// is empty, and a delta of zero throws ArithmeticException.
		int[] ans=new int[range/delta+(range%delta>0? 1: 0)];
		int index=0;
		for(int x=first; x<last; x+=delta){
			ans[index++]=x;
		}
		return ans;
	}

	/**
	 * Create an array whose values are an arithmetic sequence starting at <code>first</code>, adding <code>delta</code>
	 * to create successive values, ending with the greatest such value less than <code>last</code>.
	 * @param first start value (initial array value)
	 * @param last end value (exclusive)
	 * @param delta step size (must be a positive integer)
	 * @return arithmetic sequence
	 */
	public static long[] increasingLongs(long first, long last, int delta){
		// The span last-first is cast to int before sizing, so it must fit in an int for the size
		// to match the loop below.
		int range=(int)(last-first);
		long[] ans=new long[range/delta+(range%delta>0? 1: 0)];
		int index=0;
		for(long x=first; x<last; x+=delta){
			ans[index++]=x;
		}
		return ans;
	}

	/**
	 * Create an array whose values are an arithmetic sequence starting at <code>first</code>, adding <code>delta</code>
	 * to create successive values, ending with the greatest such value less than <code>last</code>.
	 * @param first start value (initial array value)
	 * @param last end value (exclusive)
	 * @param delta step size (must be a positive integer)
	 * @return arithmetic sequence
	 */
	public static float[] increasingFloats(float first, float last, int delta){
		int len=0;
		// The count uses the same repeated addition as the fill loop, so len equals the number of
		// values written. A count from (last-first)/delta could differ by one, because each float
		// addition rounds.
		for(float x=first; x<last; x+=delta) len++;
		float[] ans=new float[len];
		int index=0;
		for(float x=first; x<last; x+=delta){
			ans[index++]=x;
		}
		return ans;
	}

	/**
	 * Create an array whose values are an arithmetic sequence starting at <code>first</code>, adding <code>delta</code>
	 * to create successive values, ending with the greatest such value less than <code>last</code>.
	 * @param first start value (initial array value)
	 * @param last end value (exclusive)
	 * @param delta step size (must be a positive integer)
	 * @return arithmetic sequence
	 */
	public static double[] increasingDoubles(double first, double last, int delta){
		int len=0;
		// The count uses the same repeated addition as the fill loop, so len equals the number of
		// values written even after the rounding of each double addition.
		for(double x=first; x<last; x+=delta) len++;
		double[] ans=new double[len];
		int index=0;
		for(double x=first; x<last; x+=delta){
			ans[index++]=x;
		}
		return ans;
	}

	/**
	 * Return a sorted clone of an array.
	 * @param src
	 * @return
	 */
	public static boolean[] sorted(boolean[] src){
		// Sorting booleans needs only the count of false values. The new array is already all
		// false, and the positions from that count onward are filled with true. Example:
		// {true,false,true} has one false, giving {false,true,true}.
		return allocAdjust(src.length, (AdjustBoolean) dst->{
			Arrays.fill(dst, numValues(false, src), src.length, true);
		});
	}


	/**
	 * Return a sorted clone of an array.
	 * @param src
	 * @return
	 */
	public static char[] sorted(char[] src){
		return cloneAdjust(src, Arrays::sort);
	}


	/**
	 * Return a sorted clone of an array.
	 * @param src
	 * @return
	 */
	public static byte[] sorted(byte[] src){
		return cloneAdjust(src, Arrays::sort);
	}


	/**
	 * Return a sorted clone of an array.
	 * @param src
	 * @return
	 */
	public static short[] sorted(short[] src){
		return cloneAdjust(src, Arrays::sort);
	}


	/**
	 * Return a sorted clone of an array.
	 * @param src
	 * @return
	 */
	public static int[] sorted(int[] src){
		// Arrays.sort runs on the copy, so src keeps its order.
		return cloneAdjust(src, Arrays::sort);
	}


	/**
	 * Return a sorted clone of an array.
	 * @param src
	 * @return
	 */
	public static long[] sorted(long[] src){
		return cloneAdjust(src, Arrays::sort);
	}


	/**
	 * Return a sorted clone of an array.
	 * @param src
	 * @return
	 */
	public static float[] sorted(float[] src){
		return cloneAdjust(src, Arrays::sort);
	}


	/**
	 * Return a sorted clone of an array.
	 * @param src
	 * @return
	 */
	public static double[] sorted(double[] src){
		// Arrays.sort places -0.0 before 0.0 and every NaN at the end.
		return cloneAdjust(src, Arrays::sort);
	}


	/**
	 * Shuffle an array using the given random number generator.
	 * @param array
	 * @param rng
	 */
	public static void shuffle(Random rng, boolean[] array){
		// Fisher–Yates from the end. Position i receives a uniform pick from 0..i, which may be i
		// itself. The loop stops at 1 because position 0 has only one choice left. Empty and
		// single-element arrays are left as they are.
		for(int i=array.length-1; i>0; i--){ 
			swap(rng.nextInt(i+1), i, array); 
		}
	}


	/**
	 * Shuffle an array using the given random number generator.
	 * @param array
	 * @param rng
	 */
	public static void shuffle(Random rng, char[] array){
		for(int i=array.length-1; i>0; i--){ 
			swap(rng.nextInt(i+1), i, array); 
		}
	}


	/**
	 * Shuffle an array using the given random number generator.
	 * @param array
	 * @param rng
	 */
	public static void shuffle(Random rng, byte[] array){
		for(int i=array.length-1; i>0; i--){ 
			swap(rng.nextInt(i+1), i, array); 
		}
	}


	/**
	 * Shuffle an array using the given random number generator.
	 * @param array
	 * @param rng
	 */
	public static void shuffle(Random rng, short[] array){
		for(int i=array.length-1; i>0; i--){ 
			swap(rng.nextInt(i+1), i, array); 
		}
	}


	/**
	 * Shuffle an array using the given random number generator.
	 * @param array
	 * @param rng
	 */
	public static void shuffle(Random rng, int[] array){
		for(int i=array.length-1; i>0; i--){ 
			swap(rng.nextInt(i+1), i, array); 
		}
	}


	/**
	 * Shuffle an array using the given random number generator.
	 * @param array
	 * @param rng
	 */
	public static void shuffle(Random rng, long[] array){
		for(int i=array.length-1; i>0; i--){ 
			swap(rng.nextInt(i+1), i, array); 
		}
	}


	/**
	 * Shuffle an array using the given random number generator.
	 * @param array
	 * @param rng
	 */
	public static void shuffle(Random rng, float[] array){
		for(int i=array.length-1; i>0; i--){ 
			swap(rng.nextInt(i+1), i, array); 
		}
	}


	/**
	 * Shuffle an array using the given random number generator.
	 * @param array
	 * @param rng
	 */
	public static void shuffle(Random rng, double[] array){
		for(int i=array.length-1; i>0; i--){ 
			swap(rng.nextInt(i+1), i, array); 
		}
	}


	/**
	 * Shuffle an array using the current thread's random number generator.
	 * @param array
	 */
	public static void shuffle(boolean[] array){
		// ThreadLocalRandom.current() returns the generator of the calling thread, so concurrent
		// shuffles on different threads share no generator.
		shuffle(ThreadLocalRandom.current(), array);
	}

	/**
	 * Shuffle an array using the current thread's random number generator.
	 * @param array
	 */
	public static void shuffle(char[] array){
		shuffle(ThreadLocalRandom.current(), array);
	}

	/**
	 * Shuffle an array using the current thread's random number generator.
	 * @param array
	 */
	public static void shuffle(byte[] array){
		shuffle(ThreadLocalRandom.current(), array);
	}

	/**
	 * Shuffle an array using the current thread's random number generator.
	 * @param array
	 */
	public static void shuffle(short[] array){
		shuffle(ThreadLocalRandom.current(), array);
	}

	/**
	 * Shuffle an array using the current thread's random number generator.
	 * @param array
	 */
	public static void shuffle(int[] array){
		shuffle(ThreadLocalRandom.current(), array);
	}

	/**
	 * Shuffle an array using the current thread's random number generator.
	 * @param array
	 */
	public static void shuffle(long[] array){
		shuffle(ThreadLocalRandom.current(), array);
	}

	/**
	 * Shuffle an array using the current thread's random number generator.
	 * @param array
	 */
	public static void shuffle(float[] array){
		shuffle(ThreadLocalRandom.current(), array);
	}

	/**
	 * Shuffle an array using the current thread's random number generator.
	 * @param array
	 */
	public static void shuffle(double[] array){
		shuffle(ThreadLocalRandom.current(), array);
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param rng
	 * @param array
	 * @return shuffled clone of array
	 */
	public static boolean[] shuffled(Random rng, boolean ... array){
		// The shuffle runs on a copy, so the caller's array keeps its order.
		return cloneAdjust(array, a -> shuffle(rng, a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param rng
	 * @param array
	 * @return shuffled clone of array
	 */
	public static char[] shuffled(Random rng, char ... array){
		return cloneAdjust(array, a -> shuffle(rng, a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param rng
	 * @param array
	 * @return shuffled clone of array
	 */
	public static byte[] shuffled(Random rng, byte ... array){
		return cloneAdjust(array, a -> shuffle(rng, a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param rng
	 * @param array
	 * @return shuffled clone of array
	 */
	public static short[] shuffled(Random rng, short ... array){
		return cloneAdjust(array, a -> shuffle(rng, a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param rng
	 * @param array
	 * @return shuffled clone of array
	 */
	public static int[] shuffled(Random rng, int ... array){
		return cloneAdjust(array, a -> shuffle(rng, a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param rng
	 * @param array
	 * @return shuffled clone of array
	 */
	public static long[] shuffled(Random rng, long ... array){
		return cloneAdjust(array, a -> shuffle(rng, a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param rng
	 * @param array
	 * @return shuffled clone of array
	 */
	public static float[] shuffled(Random rng, float ... array){
		return cloneAdjust(array, a -> shuffle(rng, a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param rng
	 * @param array
	 * @return shuffled clone of array
	 */
	public static double[] shuffled(Random rng, double ... array){
		return cloneAdjust(array, a -> shuffle(rng, a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param array
	 * @return shuffled clone of array
	 */
	public static boolean[] shuffled(boolean ... array){
		return cloneAdjust(array, a -> shuffle(a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param array
	 * @return shuffled clone of array
	 */
	public static char[] shuffled(char ... array){
		return cloneAdjust(array, a -> shuffle(a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param array
	 * @return shuffled clone of array
	 */
	public static byte[] shuffled(byte ... array){
		return cloneAdjust(array, a -> shuffle(a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param array
	 * @return shuffled clone of array
	 */
	public static short[] shuffled(short ... array){
		return cloneAdjust(array, a -> shuffle(a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param array
	 * @return shuffled clone of array
	 */
	public static int[] shuffled(int ... array){
		return cloneAdjust(array, a -> shuffle(a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param array
	 * @return shuffled clone of array
	 */
	public static long[] shuffled(long ... array){
		return cloneAdjust(array, a -> shuffle(a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param array
	 * @return shuffled clone of array
	 */
	public static float[] shuffled(float ... array){
		return cloneAdjust(array, a -> shuffle(a));
	}


	/**
	 * Create a randomly shuffled clone of an array.
	 * @param array
	 * @return shuffled clone of array
	 */
	public static double[] shuffled(double ... array){
		return cloneAdjust(array, a -> shuffle(a));
	}

	/**
	 * Search a primitive array for the index at which the target element is found.
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return first index where target is found, or -1 when target is not found
	 */
	public static int indexOf(boolean target, boolean ... array){
		for(int i=0; i<array.length; i++) if(target==array[i]) return i;
		return -1;
	}

	/**
	 * Search a primitive array for the index at which the target element is found.
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return first index where target is found, or -1 when target is not found
	 */
	public static int indexOf(char target, char ... array){
		for(int i=0; i<array.length; i++) if(target==array[i]) return i;
		return -1;
	}

	/**
	 * Search a primitive array for the index at which the target element is found.
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return first index where target is found, or -1 when target is not found
	 */
	public static int indexOf(byte target, byte ... array){
		for(int i=0; i<array.length; i++) if(target==array[i]) return i;
		return -1;
	}

	/**
	 * Search a primitive array for the index at which the target element is found.
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return first index where target is found, or -1 when target is not found
	 */
	public static int indexOf(short target, short ... array){
		for(int i=0; i<array.length; i++) if(target==array[i]) return i;
		return -1;
	}

	/**
	 * Search a primitive array for the index at which the target element is found.
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return first index where target is found, or -1 when target is not found
	 */
	public static int indexOf(int target, int ... array){
		for(int i=0; i<array.length; i++) if(target==array[i]) return i;
		return -1;
	}

	/**
	 * Search a primitive array for the index at which the target element is found.
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return first index where target is found, or -1 when target is not found
	 */
	public static int indexOf(long target, long ... array){
		for(int i=0; i<array.length; i++) if(target==array[i]) return i;
		return -1;
	}

	/**
	 * Search a primitive array for the index at which the target element is found.
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return first index where target is found, or -1 when target is not found
	 */
	public static int indexOf(float target, float ... array){
		// == never matches NaN, so a NaN target always gives -1, and 0.0f finds -0.0f.
		for(int i=0; i<array.length; i++) if(target==array[i]) return i;
		return -1;
	}

	/**
	 * Search a primitive array for the index at which the target element is found.
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return first index where target is found, or -1 when target is not found
	 */
	public static int indexOf(double target, double ... array){
		for(int i=0; i<array.length; i++) if(target==array[i]) return i;
		return -1;
	}


	/**
	 * Check if a primitive array contains the target element
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return  true if target is found, else false
	 */
	public static boolean contains(boolean target, boolean ... array){
		return indexOf(target, array)>=0;
	}


	/**
	 * Check if a primitive array contains the target element
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return  true if target is found, else false
	 */
	public static boolean contains(char target, char ... array){
		return indexOf(target, array)>=0;
	}


	/**
	 * Check if a primitive array contains the target element
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return  true if target is found, else false
	 */
	public static boolean contains(byte target, byte ... array){
		return indexOf(target, array)>=0;
	}


	/**
	 * Check if a primitive array contains the target element
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return  true if target is found, else false
	 */
	public static boolean contains(short target, short ... array){
		return indexOf(target, array)>=0;
	}


	/**
	 * Check if a primitive array contains the target element
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return  true if target is found, else false
	 */
	public static boolean contains(int target, int ... array){
		return indexOf(target, array)>=0;
	}


	/**
	 * Check if a primitive array contains the target element
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return  true if target is found, else false
	 */
	public static boolean contains(long target, long ... array){
		return indexOf(target, array)>=0;
	}


	/**
	 * Check if a primitive array contains the target element
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return  true if target is found, else false
	 */
	public static boolean contains(float target, float ... array){
		return indexOf(target, array)>=0;
	}


	/**
	 * Check if a primitive array contains the target element
	 * @param target
	 * @param array array to search (need not be sorted)
	 * @return  true if target is found, else false
	 */
	public static boolean contains(double target, double ... array){
		return indexOf(target, array)>=0;
	}


	/**
	 * Return a new clone of the array WITHOUT the value that was at the given index.
	 * For example, for x = { 10, 20, 30 }, Util.removed(1, x) returns the array { 10, 30 } with length one less than x.
	 * @param remove index of value
	 * @param array
	 * @return new array with one less element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>remove < 0 || remove >= array.length</code>)
	 */
	public static boolean[] removed(int remove, boolean ... array){
		// Example: remove=1 on {10,20,30}. The first copy moves 1 value (10); the second moves
		// array.length-(remove+1)=1 value (30) from index 2 to index 1.
		return allocAdjust(array.length-1, (AdjustBoolean) dst->{
			System.arraycopy(array, 0, dst, 0, remove);
			// When remove is the last index this copy has length 0.
			System.arraycopy(array, remove+1, dst, remove, array.length-(remove+1));
		});
	}


	/**
	 * Return a new clone of the array WITHOUT the value that was at the given index.
	 * For example, for x = { 10, 20, 30 }, Util.removed(1, x) returns the array { 10, 30 } with length one less than x.
	 * @param remove index of value
	 * @param array
	 * @return new array with one less element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>remove < 0 || remove >= array.length</code>)
	 */
	public static char[] removed(int remove, char ... array){
		return allocAdjust(array.length-1, (AdjustChar) dst->{
			System.arraycopy(array, 0, dst, 0, remove);
			System.arraycopy(array, remove+1, dst, remove, array.length-(remove+1));
		});
	}


	/**
	 * Return a new clone of the array WITHOUT the value that was at the given index.
	 * For example, for x = { 10, 20, 30 }, Util.removed(1, x) returns the array { 10, 30 } with length one less than x.
	 * @param remove index of value
	 * @param array
	 * @return new array with one less element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>remove < 0 || remove >= array.length</code>)
	 */
	public static byte[] removed(int remove, byte ... array){
		return allocAdjust(array.length-1, (AdjustByte) dst->{
			System.arraycopy(array, 0, dst, 0, remove);
			System.arraycopy(array, remove+1, dst, remove, array.length-(remove+1));
		});
	}


	/**
	 * Return a new clone of the array WITHOUT the value that was at the given index.
	 * For example, for x = { 10, 20, 30 }, Util.removed(1, x) returns the array { 10, 30 } with length one less than x.
	 * @param remove index of value
	 * @param array
	 * @return new array with one less element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>remove < 0 || remove >= array.length</code>)
	 */
	public static short[] removed(int remove, short ... array){
		return allocAdjust(array.length-1, (AdjustShort) dst->{
			System.arraycopy(array, 0, dst, 0, remove);
			System.arraycopy(array, remove+1, dst, remove, array.length-(remove+1));
		});
	}


	/**
	 * Return a new clone of the array WITHOUT the value that was at the given index.
	 * For example, for x = { 10, 20, 30 }, Util.removed(1, x) returns the array { 10, 30 } with length one less than x.
	 * @param remove index of value
	 * @param array
	 * @return new array with one less element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>remove < 0 || remove >= array.length</code>)
	 */
	public static int[] removed(int remove, int ... array){
		return allocAdjust(array.length-1, (AdjustInt) dst->{
			System.arraycopy(array, 0, dst, 0, remove);
			System.arraycopy(array, remove+1, dst, remove, array.length-(remove+1));
		});
	}


	/**
	 * Return a new clone of the array WITHOUT the value that was at the given index.
	 * For example, for x = { 10, 20, 30 }, Util.removed(1, x) returns the array { 10, 30 } with length one less than x.
	 * @param remove index of value
	 * @param array
	 * @return new array with one less element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>remove < 0 || remove >= array.length</code>)
	 */
	public static long[] removed(int remove, long ... array){
		return allocAdjust(array.length-1, (AdjustLong) dst->{
			System.arraycopy(array, 0, dst, 0, remove);
			System.arraycopy(array, remove+1, dst, remove, array.length-(remove+1));
		});
	}


	/**
	 * Return a new clone of the array WITHOUT the value that was at the given index.
	 * For example, for x = { 10, 20, 30 }, Util.removed(1, x) returns the array { 10, 30 } with length one less than x.
	 * @param remove index of value
	 * @param array
	 * @return new array with one less element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>remove < 0 || remove >= array.length</code>)
	 */
	public static float[] removed(int remove, float ... array){
		return allocAdjust(array.length-1, (AdjustFloat) dst->{
			System.arraycopy(array, 0, dst, 0, remove);
			System.arraycopy(array, remove+1, dst, remove, array.length-(remove+1));
		});
	}


	/**
	 * Return a new clone of the array WITHOUT the value that was at the given index.
	 * For example, for x = { 10, 20, 30 }, Util.removed(1, x) returns the array { 10, 30 } with length one less than x.
	 * @param remove index of value
	 * @param array
	 * @return new array with one less element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>remove < 0 || remove >= array.length</code>)
	 */
	public static double[] removed(int remove, double ... array){
		return allocAdjust(array.length-1, (AdjustDouble) dst->{
			System.arraycopy(array, 0, dst, 0, remove);
			System.arraycopy(array, remove+1, dst, remove, array.length-(remove+1));
		});
	}


	/**
	 * Insert a value into a clone of an array at the given index and return the new
	 * array that holds the values before the given index, followed 
	 * by the value, followed by the values at the given index and after.
	 * For example, for x = { 10, 20, 30 }, Util.inserted(15, 1, x) returns the array { 10, 15, 20, 30 } with length one greater than x.
	 * @param insert
	 * @param index position to put value
	 * @param array
	 * @return new array with one more element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>index < 0 || index > array.length</code>)
	 */
	public static boolean[] inserted(boolean insert, int index, boolean ... array){
		// index may equal array.length, which appends; the second copy then moves 0 values.
		// Example: inserting 15 at 1 into {10,20,30} copies 10, writes 15 at index 1, then copies
		// 20 and 30 to indices 2 and 3.
		return allocAdjust(array.length+1, (AdjustBoolean) dst->{
			System.arraycopy(array, 0, dst, 0, index);
			dst[index]=insert;
			System.arraycopy(array, index, dst, index+1, array.length-index);
		});
	}


	/**
	 * Insert a value into a clone of an array at the given index and return the new
	 * array that holds the values before the given index, followed 
	 * by the value, followed by the values at the given index and after.
	 * For example, for x = { 10, 20, 30 }, Util.inserted(15, 1, x) returns the array { 10, 15, 20, 30 } with length one greater than x.
	 * @param insert
	 * @param index position to put value
	 * @param array
	 * @return new array with one more element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>index < 0 || index > array.length</code>)
	 */
	public static char[] inserted(char insert, int index, char ... array){
		return allocAdjust(array.length+1, (AdjustChar) dst->{
			System.arraycopy(array, 0, dst, 0, index);
			dst[index]=insert;
			System.arraycopy(array, index, dst, index+1, array.length-index);
		});
	}


	/**
	 * Insert a value into a clone of an array at the given index and return the new
	 * array that holds the values before the given index, followed 
	 * by the value, followed by the values at the given index and after.
	 * For example, for x = { 10, 20, 30 }, Util.inserted(15, 1, x) returns the array { 10, 15, 20, 30 } with length one greater than x.
	 * @param insert
	 * @param index position to put value
	 * @param array
	 * @return new array with one more element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>index < 0 || index > array.length</code>)
	 */
	public static byte[] inserted(byte insert, int index, byte ... array){
		return allocAdjust(array.length+1, (AdjustByte) dst->{
			System.arraycopy(array, 0, dst, 0, index);
			dst[index]=insert;
			System.arraycopy(array, index, dst, index+1, array.length-index);
		});
	}


	/**
	 * Insert a value into a clone of an array at the given index and return the new
	 * array that holds the values before the given index, followed 
	 * by the value, followed by the values at the given index and after.
	 * For example, for x = { 10, 20, 30 }, Util.inserted(15, 1, x) returns the array { 10, 15, 20, 30 } with length one greater than x.
	 * @param insert
	 * @param index position to put value
	 * @param array
	 * @return new array with one more element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>index < 0 || index > array.length</code>)
	 */
	public static short[] inserted(short insert, int index, short ... array){
		return allocAdjust(array.length+1, (AdjustShort) dst->{
			System.arraycopy(array, 0, dst, 0, index);
			dst[index]=insert;
			System.arraycopy(array, index, dst, index+1, array.length-index);
		});
	}


	/**
	 * Insert a value into a clone of an array at the given index and return the new
	 * array that holds the values before the given index, followed 
	 * by the value, followed by the values at the given index and after.
	 * For example, for x = { 10, 20, 30 }, Util.inserted(15, 1, x) returns the array { 10, 15, 20, 30 } with length one greater than x.
	 * @param insert
	 * @param index position to put value
	 * @param array
	 * @return new array with one more element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>index < 0 || index > array.length</code>)
	 */
	public static int[] inserted(int insert, int index, int ... array){
		return allocAdjust(array.length+1, (AdjustInt) dst->{
			System.arraycopy(array, 0, dst, 0, index);
			dst[index]=insert;
			System.arraycopy(array, index, dst, index+1, array.length-index);
		});
	}


	/**
	 * Insert a value into a clone of an array at the given index and return the new
	 * array that holds the values before the given index, followed 
	 * by the value, followed by the values at the given index and after.
	 * For example, for x = { 10, 20, 30 }, Util.inserted(15, 1, x) returns the array { 10, 15, 20, 30 } with length one greater than x.
	 * @param insert
	 * @param index position to put value
	 * @param array
	 * @return new array with one more element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>index < 0 || index > array.length</code>)
	 */
	public static long[] inserted(long insert, int index, long ... array){
		return allocAdjust(array.length+1, (AdjustLong) dst->{
			System.arraycopy(array, 0, dst, 0, index);
			dst[index]=insert;
			System.arraycopy(array, index, dst, index+1, array.length-index);
		});
	}


	/**
	 * Insert a value into a clone of an array at the given index and return the new
	 * array that holds the values before the given index, followed 
	 * by the value, followed by the values at the given index and after.
	 * For example, for x = { 10, 20, 30 }, Util.inserted(15, 1, x) returns the array { 10, 15, 20, 30 } with length one greater than x.
	 * @param insert
	 * @param index position to put value
	 * @param array
	 * @return new array with one more element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>index < 0 || index > array.length</code>)
	 */
	public static float[] inserted(float insert, int index, float ... array){
		return allocAdjust(array.length+1, (AdjustFloat) dst->{
			System.arraycopy(array, 0, dst, 0, index);
			dst[index]=insert;
			System.arraycopy(array, index, dst, index+1, array.length-index);
		});
	}


	/**
	 * Insert a value into a clone of an array at the given index and return the new
	 * array that holds the values before the given index, followed 
	 * by the value, followed by the values at the given index and after.
	 * For example, for x = { 10, 20, 30 }, Util.inserted(15, 1, x) returns the array { 10, 15, 20, 30 } with length one greater than x.
	 * @param insert
	 * @param index position to put value
	 * @param array
	 * @return new array with one more element
	 * @throws IndexOutOfBoundsException if the index is out of range (<code>index < 0 || index > array.length</code>)
	 */
	public static double[] inserted(double insert, int index, double ... array){
		return allocAdjust(array.length+1, (AdjustDouble) dst->{
			System.arraycopy(array, 0, dst, 0, index);
			dst[index]=insert;
			System.arraycopy(array, index, dst, index+1, array.length-index);
		});
	}


	/**
	 * Merge two sorted set arrays. Values found only in array1, only in array2, or in both
	 * are written to dst when the matching flag is set. dst may be null to only count.
	 * @return number of values written (or that would be written)
	 */
	private static int setOpHelper2(char[] array1, char[] array2, boolean array1Only,
		boolean array2Only, boolean bothOnly, char[] dst){
		// Precondition: both arrays are sorted ascending and hold each value once. Example
		// a={1,3,5}, b={3,4}: 1 is array1-only, 3 is in both, 4 is array2-only and 5 is
		// array1-only. A union counts 4 values, an intersection 1 and a difference 2. A value
		// repeated inside one array falls through to the one-sided branches, so a union can list
		// it twice.
		int array1Index=0, array2Index=0, setIndex=0;
		while(array1Index<array1.length || array2Index<array2.length){
			// This branch runs when array1 still has a value and either array2 is used up or
			// array1's value is smaller. array1Index is tested first so array1 is never read past
			// its end, and the array2Index test stops the expression before array2 is read.
			if(array1Index!=array1.length && (array2Index==array2.length || array1[array1Index]<array2[array2Index])){// array1 is non-empty and a<b
				if(array1Only) setAddValToAns(dst, setIndex++, array1[array1Index]);
				array1Index++;
			}else{
				// Reaching this else means array1 is used up, or array1's value is not smaller
				// than array2's. This test adds the other direction, so it holds only when the two
				// values are equal. Whenever array1 is used up, the loop condition guarantees
				// array2 still has a value, so array2[array2Index] is in range.
				if(array1Index!=array1.length && array2[array2Index]>=array1[array1Index]){// array1 is non-empty and both array elements are equal
					if(bothOnly) setAddValToAns(dst, setIndex++, array1[array1Index]);
					array1Index++;array2Index++;
				}else{// a>b or array1 is exhausted
					if(array2Only) setAddValToAns(dst, setIndex++, array2[array2Index]);
					array2Index++;
				}
			}
		}
		return setIndex;
	}


	/**
	 * Merge two sorted set arrays. Values found only in array1, only in array2, or in both
	 * are written to dst when the matching flag is set. dst may be null to only count.
	 * @return number of values written (or that would be written)
	 */
	private static int setOpHelper2(byte[] array1, byte[] array2, boolean array1Only,
		boolean array2Only, boolean bothOnly, byte[] dst){
		int array1Index=0, array2Index=0, setIndex=0;
		while(array1Index<array1.length || array2Index<array2.length){
			if(array1Index!=array1.length && (array2Index==array2.length || array1[array1Index]<array2[array2Index])){// array1 is non-empty and a<b
				if(array1Only) setAddValToAns(dst, setIndex++, array1[array1Index]);
				array1Index++;
			}else{
				if(array1Index!=array1.length && array2[array2Index]>=array1[array1Index]){// array1 is non-empty and both array elements are equal
					if(bothOnly) setAddValToAns(dst, setIndex++, array1[array1Index]);
					array1Index++;array2Index++;
				}else{// a>b or array1 is exhausted
					if(array2Only) setAddValToAns(dst, setIndex++, array2[array2Index]);
					array2Index++;
				}
			}
		}
		return setIndex;
	}


	/**
	 * Merge two sorted set arrays. Values found only in array1, only in array2, or in both
	 * are written to dst when the matching flag is set. dst may be null to only count.
	 * @return number of values written (or that would be written)
	 */
	private static int setOpHelper2(short[] array1, short[] array2, boolean array1Only,
		boolean array2Only, boolean bothOnly, short[] dst){
		int array1Index=0, array2Index=0, setIndex=0;
		while(array1Index<array1.length || array2Index<array2.length){
			if(array1Index!=array1.length && (array2Index==array2.length || array1[array1Index]<array2[array2Index])){// array1 is non-empty and a<b
				if(array1Only) setAddValToAns(dst, setIndex++, array1[array1Index]);
				array1Index++;
			}else{
				if(array1Index!=array1.length && array2[array2Index]>=array1[array1Index]){// array1 is non-empty and both array elements are equal
					if(bothOnly) setAddValToAns(dst, setIndex++, array1[array1Index]);
					array1Index++;array2Index++;
				}else{// a>b or array1 is exhausted
					if(array2Only) setAddValToAns(dst, setIndex++, array2[array2Index]);
					array2Index++;
				}
			}
		}
		return setIndex;
	}


	/**
	 * Merge two sorted set arrays. Values found only in array1, only in array2, or in both
	 * are written to dst when the matching flag is set. dst may be null to only count.
	 * @return number of values written (or that would be written)
	 */
	private static int setOpHelper2(int[] array1, int[] array2, boolean array1Only,
		boolean array2Only, boolean bothOnly, int[] dst){
		int array1Index=0, array2Index=0, setIndex=0;
		while(array1Index<array1.length || array2Index<array2.length){
			if(array1Index!=array1.length && (array2Index==array2.length || array1[array1Index]<array2[array2Index])){// array1 is non-empty and a<b
				if(array1Only) setAddValToAns(dst, setIndex++, array1[array1Index]);
				array1Index++;
			}else{
				if(array1Index!=array1.length && array2[array2Index]>=array1[array1Index]){// array1 is non-empty and both array elements are equal
					if(bothOnly) setAddValToAns(dst, setIndex++, array1[array1Index]);
					array1Index++;array2Index++;
				}else{// a>b or array1 is exhausted
					if(array2Only) setAddValToAns(dst, setIndex++, array2[array2Index]);
					array2Index++;
				}
			}
		}
		return setIndex;
	}


	/**
	 * Merge two sorted set arrays. Values found only in array1, only in array2, or in both
	 * are written to dst when the matching flag is set. dst may be null to only count.
	 * @return number of values written (or that would be written)
	 */
	private static int setOpHelper2(long[] array1, long[] array2, boolean array1Only,
		boolean array2Only, boolean bothOnly, long[] dst){
		int array1Index=0, array2Index=0, setIndex=0;
		while(array1Index<array1.length || array2Index<array2.length){
			if(array1Index!=array1.length && (array2Index==array2.length || array1[array1Index]<array2[array2Index])){// array1 is non-empty and a<b
				if(array1Only) setAddValToAns(dst, setIndex++, array1[array1Index]);
				array1Index++;
			}else{
				if(array1Index!=array1.length && array2[array2Index]>=array1[array1Index]){// array1 is non-empty and both array elements are equal
					if(bothOnly) setAddValToAns(dst, setIndex++, array1[array1Index]);
					array1Index++;array2Index++;
				}else{// a>b or array1 is exhausted
					if(array2Only) setAddValToAns(dst, setIndex++, array2[array2Index]);
					array2Index++;
				}
			}
		}
		return setIndex;
	}


	/**
	 * Merge two sorted set arrays. Values found only in array1, only in array2, or in both
	 * are written to dst when the matching flag is set. dst may be null to only count.
	 * @return number of values written (or that would be written)
	 */
	private static int setOpHelper2(float[] array1, float[] array2, boolean array1Only,
		boolean array2Only, boolean bothOnly, float[] dst){
		int array1Index=0, array2Index=0, setIndex=0;
		while(array1Index<array1.length || array2Index<array2.length){
			if(array1Index!=array1.length && (array2Index==array2.length || array1[array1Index]<array2[array2Index])){// array1 is non-empty and a<b
				if(array1Only) setAddValToAns(dst, setIndex++, array1[array1Index]);
				array1Index++;
			}else{
				// This is written as !(b<a) rather than b>=a. For a pair involving NaN neither <
				// holds, so such a pair takes this matching branch and both indices advance.
				if(array1Index!=array1.length && !(array2[array2Index]<array1[array1Index])){// array1 is non-empty and both array elements are equal
					if(bothOnly) setAddValToAns(dst, setIndex++, array1[array1Index]);
					array1Index++;array2Index++;
				}else{// a>b or array1 is exhausted
					if(array2Only) setAddValToAns(dst, setIndex++, array2[array2Index]);
					array2Index++;
				}
			}
		}
		return setIndex;
	}


	/**
	 * Merge two sorted set arrays. Values found only in array1, only in array2, or in both
	 * are written to dst when the matching flag is set. dst may be null to only count.
	 * @return number of values written (or that would be written)
	 */
	private static int setOpHelper2(double[] array1, double[] array2, boolean array1Only,
		boolean array2Only, boolean bothOnly, double[] dst){
		int array1Index=0, array2Index=0, setIndex=0;
		while(array1Index<array1.length || array2Index<array2.length){
			if(array1Index!=array1.length && (array2Index==array2.length || array1[array1Index]<array2[array2Index])){// array1 is non-empty and a<b
				if(array1Only) setAddValToAns(dst, setIndex++, array1[array1Index]);
				array1Index++;
			}else{
				// Same test as the float version: a pair not ordered by <, such as one holding
				// NaN, counts as a match and both indices advance.
				if(array1Index!=array1.length && !(array2[array2Index]<array1[array1Index])){// array1 is non-empty and both array elements are equal
					if(bothOnly) setAddValToAns(dst, setIndex++, array1[array1Index]);
					array1Index++;array2Index++;
				}else{// a>b or array1 is exhausted
					if(array2Only) setAddValToAns(dst, setIndex++, array2[array2Index]);
					array2Index++;
				}
			}
		}
		return setIndex;
	}
	
	
	
	/**
	 * Set the value in an array if the array is not null. A null array
	 * lets the set helpers count values without storing them.
	 * @param array
	 * @param index
	 * @param value
	 */
	private final static void setAddValToAns(char[] array, int index, char value){
		if(array!=null) array[index]=value;
	}
	

	/**
	 * Set the value in an array if the array is not null. A null array
	 * lets the set helpers count values without storing them.
	 * @param array
	 * @param index
	 * @param value
	 */
	private final static void setAddValToAns(byte[] array, int index, byte value){
		if(array!=null) array[index]=value;
	}
	

	/**
	 * Set the value in an array if the array is not null. A null array
	 * lets the set helpers count values without storing them.
	 * @param array
	 * @param index
	 * @param value
	 */
	private final static void setAddValToAns(short[] array, int index, short value){
		if(array!=null) array[index]=value;
	}
	

	/**
	 * Set the value in an array if the array is not null. A null array
	 * lets the set helpers count values without storing them.
	 * @param array
	 * @param index
	 * @param value
	 */
	private final static void setAddValToAns(int[] array, int index, int value){
		if(array!=null) array[index]=value;
	}
	

	/**
	 * Set the value in an array if the array is not null. A null array
	 * lets the set helpers count values without storing them.
	 * @param array
	 * @param index
	 * @param value
	 */
	private final static void setAddValToAns(long[] array, int index, long value){
		if(array!=null) array[index]=value;
	}
	

	/**
	 * Set the value in an array if the array is not null. A null array
	 * lets the set helpers count values without storing them.
	 * @param array
	 * @param index
	 * @param value
	 */
	private final static void setAddValToAns(float[] array, int index, float value){
		if(array!=null) array[index]=value;
	}
	

	/**
	 * Set the value in an array if the array is not null. A null array
	 * lets the set helpers count values without storing them.
	 * @param array
	 * @param index
	 * @param value
	 */
	private final static void setAddValToAns(double[] array, int index, double value){
		if(array!=null) array[index]=value;
	}
	

	/**
	 * Create a shallow clone of the 2D char array
	 * @param array
	 * @return
	 */
	private final static char[][] copyJustFirstDimension(char[][] array){
		char[][] ret=new char[array.length][];
		// Only the outer array is new and the rows are shared. That is enough, because the set
		// helpers only reorder rows and never write into them.
		for(int i=0; i<ret.length; i++) ret[i]=array[i];
		return ret;
	}
	

	/**
	 * Create a shallow clone of the 2D byte array
	 * @param array
	 * @return
	 */
	private final static byte[][] copyJustFirstDimension(byte[][] array){
		byte[][] ret=new byte[array.length][];
		for(int i=0; i<ret.length; i++) ret[i]=array[i];
		return ret;
	}
	

	/**
	 * Create a shallow clone of the 2D short array
	 * @param array
	 * @return
	 */
	private final static short[][] copyJustFirstDimension(short[][] array){
		short[][] ret=new short[array.length][];
		for(int i=0; i<ret.length; i++) ret[i]=array[i];
		return ret;
	}
	

	/**
	 * Create a shallow clone of the 2D int array
	 * @param array
	 * @return
	 */
	private final static int[][] copyJustFirstDimension(int[][] array){
		int[][] ret=new int[array.length][];
		for(int i=0; i<ret.length; i++) ret[i]=array[i];
		return ret;
	}
	

	/**
	 * Create a shallow clone of the 2D long array
	 * @param array
	 * @return
	 */
	private final static long[][] copyJustFirstDimension(long[][] array){
		long[][] ret=new long[array.length][];
		for(int i=0; i<ret.length; i++) ret[i]=array[i];
		return ret;
	}
	

	/**
	 * Create a shallow clone of the 2D float array
	 * @param array
	 * @return
	 */
	private final static float[][] copyJustFirstDimension(float[][] array){
		float[][] ret=new float[array.length][];
		for(int i=0; i<ret.length; i++) ret[i]=array[i];
		return ret;
	}
	

	/**
	 * Create a shallow clone of the 2D double array
	 * @param array
	 * @return
	 */
	private final static double[][] copyJustFirstDimension(double[][] array){
		double[][] ret=new double[array.length][];
		for(int i=0; i<ret.length; i++) ret[i]=array[i];
		return ret;
	}
	

	/**
	 * Find sets that are used up and replace them with the last remaining set.
	 * Return the new count of remaining sets.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static int removeEmptySets(char[][] sets, int[] index, int setsRemaining){
		// k is not advanced after a swap, because the set moved into slot k has not been checked
		// yet. The loop ends when k reaches the shrinking setsRemaining. The order of the sets
		// changes, which only affects which set minFirstValue reads first.
		for(int k=0; k<setsRemaining; ){
			if(index[k]==sets[k].length){
				setsRemaining--;
				// index and sets are moved together so that index[k] keeps pointing into sets[k].
				index[k]=index[setsRemaining];
				sets[k]=sets[setsRemaining];
			}else{
				k++;
			}
		}
		return setsRemaining;
	}
	

	/**
	 * Find sets that are used up and replace them with the last remaining set.
	 * Return the new count of remaining sets.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static int removeEmptySets(byte[][] sets, int[] index, int setsRemaining){
		for(int k=0; k<setsRemaining; ){
			if(index[k]==sets[k].length){
				setsRemaining--;
				index[k]=index[setsRemaining];
				sets[k]=sets[setsRemaining];
			}else{
				k++;
			}
		}
		return setsRemaining;
	}
	

	/**
	 * Find sets that are used up and replace them with the last remaining set.
	 * Return the new count of remaining sets.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static int removeEmptySets(short[][] sets, int[] index, int setsRemaining){
		for(int k=0; k<setsRemaining; ){
			if(index[k]==sets[k].length){
				setsRemaining--;
				index[k]=index[setsRemaining];
				sets[k]=sets[setsRemaining];
			}else{
				k++;
			}
		}
		return setsRemaining;
	}
	

	/**
	 * Find sets that are used up and replace them with the last remaining set.
	 * Return the new count of remaining sets.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static int removeEmptySets(int[][] sets, int[] index, int setsRemaining){
		for(int k=0; k<setsRemaining; ){
			if(index[k]==sets[k].length){
				setsRemaining--;
				index[k]=index[setsRemaining];
				sets[k]=sets[setsRemaining];
			}else{
				k++;
			}
		}
		return setsRemaining;
	}
	

	/**
	 * Find sets that are used up and replace them with the last remaining set.
	 * Return the new count of remaining sets.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static int removeEmptySets(long[][] sets, int[] index, int setsRemaining){
		for(int k=0; k<setsRemaining; ){
			if(index[k]==sets[k].length){
				setsRemaining--;
				index[k]=index[setsRemaining];
				sets[k]=sets[setsRemaining];
			}else{
				k++;
			}
		}
		return setsRemaining;
	}
	

	/**
	 * Find sets that are used up and replace them with the last remaining set.
	 * Return the new count of remaining sets.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static int removeEmptySets(float[][] sets, int[] index, int setsRemaining){
		for(int k=0; k<setsRemaining; ){
			if(index[k]==sets[k].length){
				setsRemaining--;
				index[k]=index[setsRemaining];
				sets[k]=sets[setsRemaining];
			}else{
				k++;
			}
		}
		return setsRemaining;
	}
	

	/**
	 * Find sets that are used up and replace them with the last remaining set.
	 * Return the new count of remaining sets.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static int removeEmptySets(double[][] sets, int[] index, int setsRemaining){
		for(int k=0; k<setsRemaining; ){
			if(index[k]==sets[k].length){
				setsRemaining--;
				index[k]=index[setsRemaining];
				sets[k]=sets[setsRemaining];
			}else{
				k++;
			}
		}
		return setsRemaining;
	}
	

	/**
	 * Take the minimum of all the values that are next in all the sets' indices.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static char minFirstValue(char[][] sets, int[] index, int setsRemaining){
		// Starting from set 0 and then visiting k=0 again only repeats one comparison. Every set
		// below setsRemaining still has an unread value when this is called.
		char minVal=sets[0][index[0]];
		for(int k=0; k<setsRemaining; k++){
			minVal=Util.min(minVal, sets[k][index[k]]);
		}
		return minVal;
	}
	

	/**
	 * Take the minimum of all the values that are next in all the sets' indices.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static byte minFirstValue(byte[][] sets, int[] index, int setsRemaining){
		byte minVal=sets[0][index[0]];
		for(int k=0; k<setsRemaining; k++){
			minVal=Util.min(minVal, sets[k][index[k]]);
		}
		return minVal;
	}
	

	/**
	 * Take the minimum of all the values that are next in all the sets' indices.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static short minFirstValue(short[][] sets, int[] index, int setsRemaining){
		short minVal=sets[0][index[0]];
		for(int k=0; k<setsRemaining; k++){
			minVal=Util.min(minVal, sets[k][index[k]]);
		}
		return minVal;
	}
	

	/**
	 * Take the minimum of all the values that are next in all the sets' indices.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static int minFirstValue(int[][] sets, int[] index, int setsRemaining){
		int minVal=sets[0][index[0]];
		for(int k=0; k<setsRemaining; k++){
			minVal=Math.min(minVal, sets[k][index[k]]);
		}
		return minVal;
	}
	

	/**
	 * Take the minimum of all the values that are next in all the sets' indices.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static long minFirstValue(long[][] sets, int[] index, int setsRemaining){
		long minVal=sets[0][index[0]];
		for(int k=0; k<setsRemaining; k++){
			minVal=Math.min(minVal, sets[k][index[k]]);
		}
		return minVal;
	}
	

	/**
	 * Take the minimum of all the values that are next in all the sets' indices.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static float minFirstValue(float[][] sets, int[] index, int setsRemaining){
		float minVal=sets[0][index[0]];
		for(int k=0; k<setsRemaining; k++){
			minVal=Math.min(minVal, sets[k][index[k]]);
		}
		return minVal;
	}
	

	/**
	 * Take the minimum of all the values that are next in all the sets' indices.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @return
	 */
	private final static double minFirstValue(double[][] sets, int[] index, int setsRemaining){
		double minVal=sets[0][index[0]];
		for(int k=0; k<setsRemaining; k++){
			minVal=Math.min(minVal, sets[k][index[k]]);
		}
		return minVal;
	}
	

	/**
	 * For each set, if the next item in the set equals the value, move the index forward. 
	 * Return the number of sets whose index was moved.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @param val
	 * @return
	 */
	private final static int consumeValFromAllSets(char[][] sets, int[] index, int setsRemaining, char val){
		int count=0;
		for(int k=0; k<setsRemaining; k++){
			if(sets[k][index[k]]==val){
				index[k]++;
				count++;
			}
		}
		return count;
	}
	

	/**
	 * For each set, if the next item in the set equals the value, move the index forward. 
	 * Return the number of sets whose index was moved.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @param val
	 * @return
	 */
	private final static int consumeValFromAllSets(byte[][] sets, int[] index, int setsRemaining, byte val){
		int count=0;
		for(int k=0; k<setsRemaining; k++){
			if(sets[k][index[k]]==val){
				index[k]++;
				count++;
			}
		}
		return count;
	}
	

	/**
	 * For each set, if the next item in the set equals the value, move the index forward. 
	 * Return the number of sets whose index was moved.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @param val
	 * @return
	 */
	private final static int consumeValFromAllSets(short[][] sets, int[] index, int setsRemaining, short val){
		int count=0;
		for(int k=0; k<setsRemaining; k++){
			if(sets[k][index[k]]==val){
				index[k]++;
				count++;
			}
		}
		return count;
	}
	

	/**
	 * For each set, if the next item in the set equals the value, move the index forward. 
	 * Return the number of sets whose index was moved.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @param val
	 * @return
	 */
	private final static int consumeValFromAllSets(int[][] sets, int[] index, int setsRemaining, int val){
		int count=0;
		for(int k=0; k<setsRemaining; k++){
			if(sets[k][index[k]]==val){
				index[k]++;
				count++;
			}
		}
		return count;
	}
	

	/**
	 * For each set, if the next item in the set equals the value, move the index forward. 
	 * Return the number of sets whose index was moved.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @param val
	 * @return
	 */
	private final static int consumeValFromAllSets(long[][] sets, int[] index, int setsRemaining, long val){
		int count=0;
		for(int k=0; k<setsRemaining; k++){
			if(sets[k][index[k]]==val){
				index[k]++;
				count++;
			}
		}
		return count;
	}
	

	/**
	 * For each set, if the next item in the set equals the value, move the index forward. 
	 * Return the number of sets whose index was moved.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @param val
	 * @return
	 */
	private final static int consumeValFromAllSets(float[][] sets, int[] index, int setsRemaining, float val){
		int count=0;
		for(int k=0; k<setsRemaining; k++){
			// == treats 0.0f and -0.0f as equal, so a minimum of -0.0f also consumes a 0.0f
			// waiting in another set.
			if(sets[k][index[k]]==val){
				index[k]++;
				count++;
			}
		}
		return count;
	}
	

	/**
	 * For each set, if the next item in the set equals the value, move the index forward. 
	 * Return the number of sets whose index was moved.
	 * @param sets
	 * @param index
	 * @param setsRemaining
	 * @param val
	 * @return
	 */
	private final static int consumeValFromAllSets(double[][] sets, int[] index, int setsRemaining, double val){
		int count=0;
		for(int k=0; k<setsRemaining; k++){
			if(sets[k][index[k]]==val){
				index[k]++;
				count++;
			}
		}
		return count;
	}
	
	
	/**
	 * Merge several sorted set arrays for setUnion(char[]...) and setIntersection(char[]...).
	 * At each step the smallest next value of all sets is taken; it goes into `answer` when
	 * isUnion is set, or when it appears in every set. `answer` may be null to only count.
	 * @param sets
	 * @param answer
	 * @param isUnion
	 * @return number of values in the result
	 */
	private static int setOpHelperMany(char[][] sets, char[] answer, boolean isUnion){
		sets=copyJustFirstDimension(sets);// the helpers reorder the set references, so work on a copy
		// index[k] is the next unread position in sets[k]. removeEmptySets moves entries of index
		// and sets together, so the two arrays stay aligned.
		int index[]=new int[sets.length];
		int setsRemaining=sets.length;
		int setIndex=0;
		// Empty inputs are dropped here, before the loop. For an intersection, an empty input
		// leaves setsRemaining below sets.length, so the loop never runs and the result is empty.
		setsRemaining=removeEmptySets(sets, index, setsRemaining);
		// For a union the loop runs until every set is used up. For an intersection it stops as
		// soon as any one set is used up, because no later value can then be in every set.
		while((isUnion && setsRemaining>0) || (!isUnion && setsRemaining==sets.length)){
			char minVal=minFirstValue(sets, index, setsRemaining);
			// Each set holds a value at most once, so a set moves forward at most one step per
			// call. count is therefore the number of sets whose next value is minVal.
			int count=consumeValFromAllSets(sets, index, setsRemaining, minVal);
			// count equals sets.length only when minVal was the next value of every input set, so
			// it is in all of them. Example with sets {1,2}, {2,3} and {2}: the first round has
			// minVal 1 and count 1, so nothing is written; the second round has minVal 2 and count
			// 3, so 2 is written.
			if(isUnion || count==sets.length) setAddValToAns(answer, setIndex++, minVal);
			// Sets used up in this round are dropped before the next minimum is taken, so no set
			// is read at its own end.
			setsRemaining=removeEmptySets(sets, index, setsRemaining);
		}
		// The counting pass (answer null) and the filling pass each copy the caller's outer array
		// themselves. Both passes therefore start from the same set order and reach the same
		// count.
		return setIndex;
	}
	

	/**
	 * Merge several sorted set arrays for setUnion(byte[]...) and setIntersection(byte[]...).
	 * At each step the smallest next value of all sets is taken; it goes into `answer` when
	 * isUnion is set, or when it appears in every set. `answer` may be null to only count.
	 * @param sets
	 * @param answer
	 * @param isUnion
	 * @return number of values in the result
	 */
	private static int setOpHelperMany(byte[][] sets, byte[] answer, boolean isUnion){
		sets=copyJustFirstDimension(sets);// the helpers reorder the set references, so work on a copy
		int index[]=new int[sets.length];
		int setsRemaining=sets.length;
		int setIndex=0;
		setsRemaining=removeEmptySets(sets, index, setsRemaining);
		while((isUnion && setsRemaining>0) || (!isUnion && setsRemaining==sets.length)){
			byte minVal=minFirstValue(sets, index, setsRemaining);
			int count=consumeValFromAllSets(sets, index, setsRemaining, minVal);
			if(isUnion || count==sets.length) setAddValToAns(answer, setIndex++, minVal);
			setsRemaining=removeEmptySets(sets, index, setsRemaining);
		}
		return setIndex;
	}
	

	/**
	 * Merge several sorted set arrays for setUnion(short[]...) and setIntersection(short[]...).
	 * At each step the smallest next value of all sets is taken; it goes into `answer` when
	 * isUnion is set, or when it appears in every set. `answer` may be null to only count.
	 * @param sets
	 * @param answer
	 * @param isUnion
	 * @return number of values in the result
	 */
	private static int setOpHelperMany(short[][] sets, short[] answer, boolean isUnion){
		sets=copyJustFirstDimension(sets);// the helpers reorder the set references, so work on a copy
		int index[]=new int[sets.length];
		int setsRemaining=sets.length;
		int setIndex=0;
		setsRemaining=removeEmptySets(sets, index, setsRemaining);
		while((isUnion && setsRemaining>0) || (!isUnion && setsRemaining==sets.length)){
			short minVal=minFirstValue(sets, index, setsRemaining);
			int count=consumeValFromAllSets(sets, index, setsRemaining, minVal);
			if(isUnion || count==sets.length) setAddValToAns(answer, setIndex++, minVal);
			setsRemaining=removeEmptySets(sets, index, setsRemaining);
		}
		return setIndex;
	}
	

	/**
	 * Merge several sorted set arrays for setUnion(int[]...) and setIntersection(int[]...).
	 * At each step the smallest next value of all sets is taken; it goes into `answer` when
	 * isUnion is set, or when it appears in every set. `answer` may be null to only count.
	 * @param sets
	 * @param answer
	 * @param isUnion
	 * @return number of values in the result
	 */
	private static int setOpHelperMany(int[][] sets, int[] answer, boolean isUnion){
		sets=copyJustFirstDimension(sets);// the helpers reorder the set references, so work on a copy
		int index[]=new int[sets.length];
		int setsRemaining=sets.length;
		int setIndex=0;
		setsRemaining=removeEmptySets(sets, index, setsRemaining);
		while((isUnion && setsRemaining>0) || (!isUnion && setsRemaining==sets.length)){
			int minVal=minFirstValue(sets, index, setsRemaining);
			int count=consumeValFromAllSets(sets, index, setsRemaining, minVal);
			if(isUnion || count==sets.length) setAddValToAns(answer, setIndex++, minVal);
			setsRemaining=removeEmptySets(sets, index, setsRemaining);
		}
		return setIndex;
	}
	

	/**
	 * Merge several sorted set arrays for setUnion(long[]...) and setIntersection(long[]...).
	 * At each step the smallest next value of all sets is taken; it goes into `answer` when
	 * isUnion is set, or when it appears in every set. `answer` may be null to only count.
	 * @param sets
	 * @param answer
	 * @param isUnion
	 * @return number of values in the result
	 */
	private static int setOpHelperMany(long[][] sets, long[] answer, boolean isUnion){
		sets=copyJustFirstDimension(sets);// the helpers reorder the set references, so work on a copy
		int index[]=new int[sets.length];
		int setsRemaining=sets.length;
		int setIndex=0;
		setsRemaining=removeEmptySets(sets, index, setsRemaining);
		while((isUnion && setsRemaining>0) || (!isUnion && setsRemaining==sets.length)){
			long minVal=minFirstValue(sets, index, setsRemaining);
			int count=consumeValFromAllSets(sets, index, setsRemaining, minVal);
			if(isUnion || count==sets.length) setAddValToAns(answer, setIndex++, minVal);
			setsRemaining=removeEmptySets(sets, index, setsRemaining);
		}
		return setIndex;
	}
	

	/**
	 * Merge several sorted set arrays for setUnion(float[]...) and setIntersection(float[]...).
	 * At each step the smallest next value of all sets is taken; it goes into `answer` when
	 * isUnion is set, or when it appears in every set. `answer` may be null to only count.
	 * @param sets
	 * @param answer
	 * @param isUnion
	 * @return number of values in the result
	 */
	private static int setOpHelperMany(float[][] sets, float[] answer, boolean isUnion){
		sets=copyJustFirstDimension(sets);// the helpers reorder the set references, so work on a copy
		int index[]=new int[sets.length];
		int setsRemaining=sets.length;
		int setIndex=0;
		setsRemaining=removeEmptySets(sets, index, setsRemaining);
		while((isUnion && setsRemaining>0) || (!isUnion && setsRemaining==sets.length)){
			float minVal=minFirstValue(sets, index, setsRemaining);
			int count=consumeValFromAllSets(sets, index, setsRemaining, minVal);
			if(isUnion || count==sets.length) setAddValToAns(answer, setIndex++, minVal);
			setsRemaining=removeEmptySets(sets, index, setsRemaining);
		}
		return setIndex;
	}
	

	/**
	 * Merge several sorted set arrays for setUnion(double[]...) and setIntersection(double[]...).
	 * At each step the smallest next value of all sets is taken; it goes into `answer` when
	 * isUnion is set, or when it appears in every set. `answer` may be null to only count.
	 * @param sets
	 * @param answer
	 * @param isUnion
	 * @return number of values in the result
	 */
	private static int setOpHelperMany(double[][] sets, double[] answer, boolean isUnion){
		sets=copyJustFirstDimension(sets);// the helpers reorder the set references, so work on a copy
		int index[]=new int[sets.length];
		int setsRemaining=sets.length;
		int setIndex=0;
		setsRemaining=removeEmptySets(sets, index, setsRemaining);
		while((isUnion && setsRemaining>0) || (!isUnion && setsRemaining==sets.length)){
			double minVal=minFirstValue(sets, index, setsRemaining);
			int count=consumeValFromAllSets(sets, index, setsRemaining, minVal);
			if(isUnion || count==sets.length) setAddValToAns(answer, setIndex++, minVal);
			setsRemaining=removeEmptySets(sets, index, setsRemaining);
		}
		return setIndex;
	}

	/**
	 * Union of two boolean sets.
	 * @param a one set
	 * @param b another set
	 * @return union of two inputs
	 */
	public static boolean[] setUnion(boolean[] a, boolean[] b){
		// Boolean sets are combined by checking each input for the presence of false and of true
		// rather than by merging. Order and repeats in the inputs therefore do not matter.
		return setMakeBoolean(contains(false, a) || contains(false, b),
			contains(true, a) || contains(true, b));
	}

	/**
	 * Union of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return union of two inputs
	 */
	public static char[] setUnion(char[] a, char[] b){
		// Two passes over the same inputs. The first, with a null destination, only counts, so the
		// result can be allocated at its exact size; the second fills it. Both calls must pass the
		// same flags, or the fill writes past the array or leaves zeros at its end.
		return allocAdjust(setOpHelper2(a, b, true, true, true, null), (AdjustChar) dst ->{
			setOpHelper2(a, b, true, true, true, dst);
		});
	}
	

	/**
	 * Union of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return union of two inputs
	 */
	public static byte[] setUnion(byte[] a, byte[] b){
		return allocAdjust(setOpHelper2(a, b, true, true, true, null), (AdjustByte) dst ->{
			setOpHelper2(a, b, true, true, true, dst);
		});
	}
	

	/**
	 * Union of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return union of two inputs
	 */
	public static short[] setUnion(short[] a, short[] b){
		return allocAdjust(setOpHelper2(a, b, true, true, true, null), (AdjustShort) dst ->{
			setOpHelper2(a, b, true, true, true, dst);
		});
	}
	

	/**
	 * Union of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return union of two inputs
	 */
	public static int[] setUnion(int[] a, int[] b){
		return allocAdjust(setOpHelper2(a, b, true, true, true, null), (AdjustInt) dst ->{
			setOpHelper2(a, b, true, true, true, dst);
		});
	}
	

	/**
	 * Union of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return union of two inputs
	 */
	public static long[] setUnion(long[] a, long[] b){
		return allocAdjust(setOpHelper2(a, b, true, true, true, null), (AdjustLong) dst ->{
			setOpHelper2(a, b, true, true, true, dst);
		});
	}
	

	/**
	 * Union of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return union of two inputs
	 */
	public static float[] setUnion(float[] a, float[] b){
		return allocAdjust(setOpHelper2(a, b, true, true, true, null), (AdjustFloat) dst ->{
			setOpHelper2(a, b, true, true, true, dst);
		});
	}
	

	/**
	 * Union of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return union of two inputs
	 */
	public static double[] setUnion(double[] a, double[] b){
		return allocAdjust(setOpHelper2(a, b, true, true, true, null), (AdjustDouble) dst ->{
			setOpHelper2(a, b, true, true, true, dst);
		});
	}
	

	/**
	 * Intersection of two boolean sets.
	 * @param a one set
	 * @param b another set
	 * @return intersection of two inputs
	 */
	public static boolean[] setIntersection(boolean[] a, boolean[] b){
		return setMakeBoolean(contains(false, a) && contains(false, b),
			contains(true, a) && contains(true, b));
	}

	/**
	 * Intersection of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return intersection of two inputs
	 */
	public static char[] setIntersection(char[] a, char[] b){
		// Only the both-sides flag is set, so only values found in both a and b are counted and
		// written.
		return allocAdjust(setOpHelper2(a, b, false, false, true, null), (AdjustChar) dst ->{
			setOpHelper2(a, b, false, false, true, dst);
		});
	}

	/**
	 * Intersection of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return intersection of two inputs
	 */
	public static byte[] setIntersection(byte[] a, byte[] b){
		return allocAdjust(setOpHelper2(a, b, false, false, true, null), (AdjustByte) dst ->{
			setOpHelper2(a, b, false, false, true, dst);
		});
	}

	/**
	 * Intersection of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return intersection of two inputs
	 */
	public static short[] setIntersection(short[] a, short[] b){
		return allocAdjust(setOpHelper2(a, b, false, false, true, null), (AdjustShort) dst ->{
			setOpHelper2(a, b, false, false, true, dst);
		});
	}

	/**
	 * Intersection of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return intersection of two inputs
	 */
	public static int[] setIntersection(int[] a, int[] b){
		return allocAdjust(setOpHelper2(a, b, false, false, true, null), (AdjustInt) dst ->{
			setOpHelper2(a, b, false, false, true, dst);
		});
	}

	/**
	 * Intersection of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return intersection of two inputs
	 */
	public static long[] setIntersection(long[] a, long[] b){
		return allocAdjust(setOpHelper2(a, b, false, false, true, null), (AdjustLong) dst ->{
			setOpHelper2(a, b, false, false, true, dst);
		});
	}

	/**
	 * Intersection of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return intersection of two inputs
	 */
	public static float[] setIntersection(float[] a, float[] b){
		return allocAdjust(setOpHelper2(a, b, false, false, true, null), (AdjustFloat) dst ->{
			setOpHelper2(a, b, false, false, true, dst);
		});
	}

	/**
	 * Intersection of two sorted set arrays.
	 * @param a one set
	 * @param b another set
	 * @return intersection of two inputs
	 */
	public static double[] setIntersection(double[] a, double[] b){
		return allocAdjust(setOpHelper2(a, b, false, false, true, null), (AdjustDouble) dst ->{
			setOpHelper2(a, b, false, false, true, dst);
		});
	}

	/**
	 * Difference of two boolean sets.
	 * @param a the set pulled from
	 * @param b the set to take from `a`
	 * @return the values in `a` but not in `b`
	 */
	public static boolean[] setDifference(boolean[] a, boolean[] b){
		return setMakeBoolean(contains(false, a) && !contains(false, b),
			contains(true, a) && !contains(true, b));
	}

	/**
	 * Difference of two sorted set arrays. When `b` is empty, `a` itself is returned.
	 * @param a the set pulled from
	 * @param b the set to take from `a`
	 * @return the values in `a` but not in `b`
	 */
	public static char[] setDifference(char[] a, char[] b){
		// Only the array1-only flag is set. When b is empty, a itself is returned, not a copy, so
		// changing the result also changes a.
		return b.length==0? a: allocAdjust(setOpHelper2(a, b, true, false, false, null), (AdjustChar) dst ->{
			setOpHelper2(a, b, true, false, false, dst);
		});
	}

	/**
	 * Difference of two sorted set arrays. When `b` is empty, `a` itself is returned.
	 * @param a the set pulled from
	 * @param b the set to take from `a`
	 * @return the values in `a` but not in `b`
	 */
	public static byte[] setDifference(byte[] a, byte[] b){
		return b.length==0? a: allocAdjust(setOpHelper2(a, b, true, false, false, null), (AdjustByte) dst ->{
			setOpHelper2(a, b, true, false, false, dst);
		});
	}

	/**
	 * Difference of two sorted set arrays. When `b` is empty, `a` itself is returned.
	 * @param a the set pulled from
	 * @param b the set to take from `a`
	 * @return the values in `a` but not in `b`
	 */
	public static short[] setDifference(short[] a, short[] b){
		return b.length==0? a: allocAdjust(setOpHelper2(a, b, true, false, false, null), (AdjustShort) dst ->{
			setOpHelper2(a, b, true, false, false, dst);
		});
	}

	/**
	 * Difference of two sorted set arrays. When `b` is empty, `a` itself is returned.
	 * @param a the set pulled from
	 * @param b the set to take from `a`
	 * @return the values in `a` but not in `b`
	 */
	public static int[] setDifference(int[] a, int[] b){
		return b.length==0? a: allocAdjust(setOpHelper2(a, b, true, false, false, null), (AdjustInt) dst ->{
			setOpHelper2(a, b, true, false, false, dst);
		});
	}

	/**
	 * Difference of two sorted set arrays. When `b` is empty, `a` itself is returned.
	 * @param a the set pulled from
	 * @param b the set to take from `a`
	 * @return the values in `a` but not in `b`
	 */
	public static long[] setDifference(long[] a, long[] b){
		return b.length==0? a: allocAdjust(setOpHelper2(a, b, true, false, false, null), (AdjustLong) dst ->{
			setOpHelper2(a, b, true, false, false, dst);
		});
	}

	/**
	 * Difference of two sorted set arrays. When `b` is empty, `a` itself is returned.
	 * @param a the set pulled from
	 * @param b the set to take from `a`
	 * @return the values in `a` but not in `b`
	 */
	public static float[] setDifference(float[] a, float[] b){
		return b.length==0? a: allocAdjust(setOpHelper2(a, b, true, false, false, null), (AdjustFloat) dst ->{
			setOpHelper2(a, b, true, false, false, dst);
		});
	}

	/**
	 * Difference of two sorted set arrays. When `b` is empty, `a` itself is returned.
	 * @param a the set pulled from
	 * @param b the set to take from `a`
	 * @return the values in `a` but not in `b`
	 */
	public static double[] setDifference(double[] a, double[] b){
		return b.length==0? a: allocAdjust(setOpHelper2(a, b, true, false, false, null), (AdjustDouble) dst ->{
			setOpHelper2(a, b, true, false, false, dst);
		});
	}

	/**
	 * Union of any number of boolean sets; no inputs give the empty set.
	 * @param arrays
	 * @return union of input sets
	 */
	public static boolean[] setUnion(boolean[]... arrays){
		// The loop stops early once both values have been found, since later arrays cannot add
		// anything. With no inputs the result is the empty set.
		boolean hasFalse=false;
		boolean hasTrue=false;
		for(boolean[] a: arrays){
			if(contains(false, a)) hasFalse=true;
			if(contains(true, a)) hasTrue=true;
			if(hasFalse && hasTrue) return setMakeBoolean(true, true);
		}
		return setMakeBoolean(hasFalse, hasTrue);
	}

	/**
	 * Union of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return union of input sets
	 */
	public static char[] setUnion(char[]... arrays){
		// One input is returned as the same array, not a copy. Two inputs use the pairwise merge.
		// Zero, or three and more, go through setOpHelperMany; with zero inputs the union loop
		// never runs and the result is an empty array.
		return arrays.length==1? arrays[0]: arrays.length==2? setUnion(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, true), (AdjustChar) dst ->{
				setOpHelperMany(arrays, dst, true);
			});
	}

	/**
	 * Union of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return union of input sets
	 */
	public static byte[] setUnion(byte[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setUnion(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, true), (AdjustByte) dst ->{
				setOpHelperMany(arrays, dst, true);
			});
	}

	/**
	 * Union of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return union of input sets
	 */
	public static short[] setUnion(short[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setUnion(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, true), (AdjustShort) dst ->{
				setOpHelperMany(arrays, dst, true);
			});
	}

	/**
	 * Union of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return union of input sets
	 */
	public static int[] setUnion(int[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setUnion(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, true), (AdjustInt) dst ->{
				setOpHelperMany(arrays, dst, true);
			});
	}

	/**
	 * Union of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return union of input sets
	 */
	public static long[] setUnion(long[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setUnion(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, true), (AdjustLong) dst ->{
				setOpHelperMany(arrays, dst, true);
			});
	}

	/**
	 * Union of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return union of input sets
	 */
	public static float[] setUnion(float[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setUnion(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, true), (AdjustFloat) dst ->{
				setOpHelperMany(arrays, dst, true);
			});
	}

	/**
	 * Union of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return union of input sets
	 */
	public static double[] setUnion(double[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setUnion(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, true), (AdjustDouble) dst ->{
				setOpHelperMany(arrays, dst, true);
			});
	}

	/**
	 * Intersection of any number of boolean sets.
	 * @param arrays
	 * @return intersection of input sets
	 */
	public static boolean[] setIntersection(boolean[]... arrays){
		// Both flags start true and only fall. With no inputs the result is {false, true}. The
		// loop stops early once neither value can remain.
		boolean hasFalse=true;
		boolean hasTrue=true;
		for(boolean[] a: arrays){
			if(!contains(false, a)) hasFalse=false;
			if(!contains(true, a)) hasTrue=false;
			if(!hasFalse && !hasTrue) return setMakeBoolean(false, false);
		}
		return setMakeBoolean(hasFalse, hasTrue);
	}

	/**
	 * Intersection of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return intersection of input sets
	 */
	public static char[] setIntersection(char[]... arrays){
		// One input is returned as the same array, not a copy, and two inputs use the pairwise
		// merge. Three or more must all hold a value for it to be kept.
		return arrays.length==1? arrays[0]: arrays.length==2? setIntersection(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, false), (AdjustChar) dst ->{
				setOpHelperMany(arrays, dst, false);
			});
	}

	/**
	 * Intersection of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return intersection of input sets
	 */
	public static byte[] setIntersection(byte[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setIntersection(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, false), (AdjustByte) dst ->{
				setOpHelperMany(arrays, dst, false);
			});
	}

	/**
	 * Intersection of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return intersection of input sets
	 */
	public static short[] setIntersection(short[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setIntersection(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, false), (AdjustShort) dst ->{
				setOpHelperMany(arrays, dst, false);
			});
	}

	/**
	 * Intersection of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return intersection of input sets
	 */
	public static int[] setIntersection(int[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setIntersection(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, false), (AdjustInt) dst ->{
				setOpHelperMany(arrays, dst, false);
			});
	}

	/**
	 * Intersection of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return intersection of input sets
	 */
	public static long[] setIntersection(long[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setIntersection(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, false), (AdjustLong) dst ->{
				setOpHelperMany(arrays, dst, false);
			});
	}

	/**
	 * Intersection of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return intersection of input sets
	 */
	public static float[] setIntersection(float[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setIntersection(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, false), (AdjustFloat) dst ->{
				setOpHelperMany(arrays, dst, false);
			});
	}

	/**
	 * Intersection of any number of sorted set arrays. A single input array is returned as is.
	 * @param arrays
	 * @return intersection of input sets
	 */
	public static double[] setIntersection(double[]... arrays){
		return arrays.length==1? arrays[0]: arrays.length==2? setIntersection(arrays[0],
			arrays[1]): allocAdjust(setOpHelperMany(arrays, null, false), (AdjustDouble) dst ->{
				setOpHelperMany(arrays, dst, false);
			});
	}

	/**
	 * Return a boolean array that contains <code>false</code>
	 * if `hasFalse` is true and <code>true</code> if `hasTrue` is
	 * true.
	 * @param hasFalse
	 * @param hasTrue
	 * @return a new sorted boolean array containing zero, one, or two values.
	 */
	public static boolean[] setMakeBoolean(boolean hasFalse, boolean hasTrue){
		// Results always list false before true. This matches the false-before-true order of
		// min(boolean) and BOOLEAN_ARRAY_COMPARATOR, so every boolean set built here is sorted and
		// holds each value once.
		if(hasFalse && hasTrue){
			return new boolean[]{ false, true };
		}else if(hasFalse){
			return new boolean[]{ false };
		}else if(hasTrue){
			return new boolean[]{ true };
		}else{
			return new boolean[]{ };
		}
	}

	/**
	 * Return a boolean array representing the set of the given booleans.
	 * @param arr
	 * @return
	 */
	public static boolean[] setBooleans(boolean ... arr){
		return setMakeBoolean(contains(false, arr), contains(true, arr));
	}

	/**
	 * Create a sorted, set-like char array from the given char
	 * list (or array), including duplicates in the set only once.
	 * @param arr
	 * @return a sorted set-like char array
	 */
	public static char[] setChars(char ... arr){
		// The method works on a copy, so the caller's array is neither sorted nor changed.
		char[] setDst=chars(arr);
		Arrays.sort(setDst);
		// This check must come before setDstChg[0] is written; an empty input returns its empty
		// copy.
		if(setDst.length==0) return setDst;
		// The first pass counts adjacent equal pairs in the sorted copy so the result can be sized
		// exactly. The second pass uses the opposite test on the same pairs, so it writes exactly
		// length-repeats values. Example: {3,1,3,2,1} sorts to {1,1,2,3,3}, repeats is 2, and the
		// result is {1,2,3}.
		int repeats=0;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]==setDst[idx-1]) repeats++;
		}
		char[] setDstChg=new char[setDst.length-repeats];
		setDstChg[0]=setDst[0];
		int j=1;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]!=setDst[idx-1]) setDstChg[j++] = setDst[idx];
		}
		return setDstChg;
	}

	/**
	 * Create a sorted, set-like byte array from the given byte
	 * list (or array), including duplicates in the set only once.
	 * @param arr
	 * @return a sorted set-like byte array
	 */
	public static byte[] setBytes(byte ... arr){
		byte[] setDst=bytes(arr);
		Arrays.sort(setDst);
		if(setDst.length==0) return setDst;
		int repeats=0;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]==setDst[idx-1]) repeats++;
		}
		byte[] setDstChg=new byte[setDst.length-repeats];
		setDstChg[0]=setDst[0];
		int j=1;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]!=setDst[idx-1]) setDstChg[j++] = setDst[idx];
		}
		return setDstChg;
	}

	/**
	 * Create a sorted, set-like short array from the given short
	 * list (or array), including duplicates in the set only once.
	 * @param arr
	 * @return a sorted set-like short array
	 */
	public static short[] setShorts(short ... arr){
		short[] setDst=shorts(arr);
		Arrays.sort(setDst);
		if(setDst.length==0) return setDst;
		int repeats=0;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]==setDst[idx-1]) repeats++;
		}
		short[] setDstChg=new short[setDst.length-repeats];
		setDstChg[0]=setDst[0];
		int j=1;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]!=setDst[idx-1]) setDstChg[j++] = setDst[idx];
		}
		return setDstChg;
	}

	/**
	 * Create a sorted, set-like int array from the given int
	 * list (or array), including duplicates in the set only once.
	 * @param arr
	 * @return a sorted set-like int array
	 */
	public static int[] setInts(int ... arr){
		int[] setDst=ints(arr);
		Arrays.sort(setDst);
		if(setDst.length==0) return setDst;
		int repeats=0;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]==setDst[idx-1]) repeats++;
		}
		int[] setDstChg=new int[setDst.length-repeats];
		setDstChg[0]=setDst[0];
		int j=1;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]!=setDst[idx-1]) setDstChg[j++] = setDst[idx];
		}
		return setDstChg;
	}

	/**
	 * Create a sorted, set-like long array from the given long
	 * list (or array), including duplicates in the set only once.
	 * @param arr
	 * @return a sorted set-like long array
	 */
	public static long[] setLongs(long ... arr){
		long[] setDst=longs(arr);
		Arrays.sort(setDst);
		if(setDst.length==0) return setDst;
		int repeats=0;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]==setDst[idx-1]) repeats++;
		}
		long[] setDstChg=new long[setDst.length-repeats];
		setDstChg[0]=setDst[0];
		int j=1;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]!=setDst[idx-1]) setDstChg[j++] = setDst[idx];
		}
		return setDstChg;
	}

	/**
	 * Create a sorted, set-like float array from the given float
	 * list (or array), including duplicates in the set only once.
	 * NaN values never compare equal, so each one is kept.
	 * @param arr
	 * @return a sorted set-like float array
	 */
	public static float[] setFloats(float ... arr){
		float[] setDst=floats(arr);
		// Arrays.sort places -0.0f before 0.0f, and == treats the two as equal. When both appear,
		// only -0.0f is kept.
		Arrays.sort(setDst);
		if(setDst.length==0) return setDst;
		int repeats=0;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]==setDst[idx-1]) repeats++;
		}
		float[] setDstChg=new float[setDst.length-repeats];
		setDstChg[0]=setDst[0];
		int j=1;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]!=setDst[idx-1]) setDstChg[j++] = setDst[idx];
		}
		return setDstChg;
	}

	/**
	 * Create a sorted, set-like double array from the given double
	 * list (or array), including duplicates in the set only once.
	 * NaN values never compare equal, so each one is kept.
	 * @param arr
	 * @return a sorted set-like double array
	 */
	public static double[] setDoubles(double ... arr){
		double[] setDst=doubles(arr);
		// Arrays.sort places -0.0 before 0.0, and == treats the two as equal. When both appear,
		// only -0.0 is kept.
		Arrays.sort(setDst);
		if(setDst.length==0) return setDst;
		int repeats=0;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]==setDst[idx-1]) repeats++;
		}
		double[] setDstChg=new double[setDst.length-repeats];
		setDstChg[0]=setDst[0];
		int j=1;
		for(int idx=1; idx<setDst.length; idx++){
			if(setDst[idx]!=setDst[idx-1]) setDstChg[j++] = setDst[idx];
		}
		return setDstChg;
	}

	/**
	 * Create a sorted, set-like byte array from the given int
	 * list (or array), including duplicates in the set only once.
	 * Each integer value is narrowed to a byte first.
	 * @param arr
	 * @return a sorted set-like byte array
	 */
	public static byte[] setBytes(int ... arr){
		// Narrowing happens before repeats are removed, so ints that share their low 8 bits merge.
		// For example, {1, 257} gives {1}, and 300 becomes 44.
		return setBytes(allocAdjust(arr.length, (AdjustByte) dst->{
			for(int i=0; i<dst.length; i++) dst[i]=(byte)arr[i];
		}));
	}

	/**
	 * Create a sorted, set-like short array from the given int
	 * list (or array), including duplicates in the set only once.
	 * Each integer value is narrowed to a short first.
	 * @param arr
	 * @return a sorted set-like short array
	 */
	public static short[] setShorts(int ... arr){
		// Narrowing happens before repeats are removed, so ints that share their low 16 bits
		// merge. For example, {1, 65537} gives {1}, and 70000 becomes 4464.
		return setShorts(allocAdjust(arr.length, (AdjustShort) dst->{
			for(int i=0; i<dst.length; i++) dst[i]=(short)arr[i];
		}));
	}

	/**
	 * Check if a boolean array contains a boolean value. This
	 * method is identical to the contains() method, but it is
	 * included here for completeness.
	 * @param query
	 * @param arr
	 * @return true if the value is in the array
	 */
	public static boolean setContains(boolean query, boolean ... arr){
		// A boolean set has at most two values, so a linear search is enough and no ordering is
		// needed.
		return contains(query, arr);
	}


	/**
	 * Check if a sorted char array contains a char value, using a binary search.
	 * @param query
	 * @param arr
	 * @return true if the value is in the array
	 */
	public static boolean setContains(char query, char ... arr){
		return Arrays.binarySearch(arr, query)>=0;
	}


	/**
	 * Check if a sorted byte array contains a byte value, using a binary search.
	 * @param query
	 * @param arr
	 * @return true if the value is in the array
	 */
	public static boolean setContains(byte query, byte ... arr){
		return Arrays.binarySearch(arr, query)>=0;
	}


	/**
	 * Check if a sorted short array contains a short value, using a binary search.
	 * @param query
	 * @param arr
	 * @return true if the value is in the array
	 */
	public static boolean setContains(short query, short ... arr){
		return Arrays.binarySearch(arr, query)>=0;
	}


	/**
	 * Check if a sorted int array contains an int value, using a binary search.
	 * @param query
	 * @param arr
	 * @return true if the value is in the array
	 */
	public static boolean setContains(int query, int ... arr){
		// Arrays.binarySearch requires arr to be sorted ascending. The result is non-negative only
		// when the value is found.
		return Arrays.binarySearch(arr, query)>=0;
	}


	/**
	 * Check if a sorted long array contains a long value, using a binary search.
	 * @param query
	 * @param arr
	 * @return true if the value is in the array
	 */
	public static boolean setContains(long query, long ... arr){
		return Arrays.binarySearch(arr, query)>=0;
	}


	/**
	 * Check if a sorted float array contains a float value, using a binary search.
	 * @param query
	 * @param arr
	 * @return true if the value is in the array
	 */
	public static boolean setContains(float query, float ... arr){
		return Arrays.binarySearch(arr, query)>=0;
	}


	/**
	 * Check if a sorted double array contains a double value, using a binary search.
	 * @param query
	 * @param arr
	 * @return true if the value is in the array
	 */
	public static boolean setContains(double query, double ... arr){
		return Arrays.binarySearch(arr, query)>=0;
	}


	/**
	 * Create a boolean set that holds the values of the (set) array
	 * without the <code>del</code> value.
	 * @param del
	 * @param arr
	 * @return new array with <code>del</code> removed
	 */
	public static boolean[] setRemoved(boolean del, boolean ... arr){
		// Precondition: arr is a boolean set, so a length of 2 means {false, true}. In that case,
		// or when the single value is not del, the one value left is !del, and setMakeBoolean(del,
		// !del) builds exactly {!del}. For del=true that is hasFalse=true and hasTrue=false, which
		// gives {false}. In every other case (empty, or {del}) nothing is left.
		if(arr.length==2 || (arr.length==1 && arr[0]!=del)){
			return setMakeBoolean(del, !del);
		}else{
			return setMakeBoolean(false, false);
		}
	}


	/**
	 * Create a copy of the sorted (set) array without the <code>del</code> value.
	 * @param del
	 * @param arr
	 * @return new array with <code>del</code> removed
	 */
	public static char[] setRemoved(char del, char ... arr){
		// arr must be sorted ascending for Arrays.binarySearch to find del.
		int index=Arrays.binarySearch(arr, del);
		// A missing value still yields a new array, never arr itself.
		if(index<0) return chars(arr);// del is not in the array
		// With each value stored once, binarySearch finds the only position of del, so removing
		// that index leaves del absent.
		return removed(index, arr);
	}


	/**
	 * Create a copy of the sorted (set) array without the <code>del</code> value.
	 * @param del
	 * @param arr
	 * @return new array with <code>del</code> removed
	 */
	public static byte[] setRemoved(byte del, byte ... arr){
		int index=Arrays.binarySearch(arr, del);
		if(index<0) return bytes(arr);// del is not in the array
		return removed(index, arr);
	}


	/**
	 * Create a copy of the sorted (set) array without the <code>del</code> value.
	 * @param del
	 * @param arr
	 * @return new array with <code>del</code> removed
	 */
	public static short[] setRemoved(short del, short ... arr){
		int index=Arrays.binarySearch(arr, del);
		if(index<0) return shorts(arr);// del is not in the array
		return removed(index, arr);
	}


	/**
	 * Create a copy of the sorted (set) array without the <code>del</code> value.
	 * @param del
	 * @param arr
	 * @return new array with <code>del</code> removed
	 */
	public static int[] setRemoved(int del, int ... arr){
		int index=Arrays.binarySearch(arr, del);
		if(index<0) return ints(arr);// del is not in the array
		return removed(index, arr);
	}


	/**
	 * Create a copy of the sorted (set) array without the <code>del</code> value.
	 * @param del
	 * @param arr
	 * @return new array with <code>del</code> removed
	 */
	public static long[] setRemoved(long del, long ... arr){
		int index=Arrays.binarySearch(arr, del);
		if(index<0) return longs(arr);// del is not in the array
		return removed(index, arr);
	}


	/**
	 * Create a copy of the sorted (set) array without the <code>del</code> value.
	 * @param del
	 * @param arr
	 * @return new array with <code>del</code> removed
	 */
	public static float[] setRemoved(float del, float ... arr){
		int index=Arrays.binarySearch(arr, del);
		if(index<0) return floats(arr);// del is not in the array
		return removed(index, arr);
	}


	/**
	 * Create a copy of the sorted (set) array without the <code>del</code> value.
	 * @param del
	 * @param arr
	 * @return new array with <code>del</code> removed
	 */
	public static double[] setRemoved(double del, double ... arr){
		int index=Arrays.binarySearch(arr, del);
		if(index<0) return doubles(arr);// del is not in the array
		return removed(index, arr);
	}


	/**
	 * Create a boolean array that includes all the boolean values in
	 * the (set) array plus the <code>add</code> boolean value, provided the value isn't
	 * already in the array. 
	 * @param add
	 * @param arr
	 * @return new array with <code>add</code> inserted
	 */
	public static boolean[] setAdded(boolean add, boolean ... arr){
		// Same precondition as setRemoved. The result holds both values when arr already has two,
		// or when its single value is the other one. Otherwise arr is empty or already {add}, and
		// setMakeBoolean(!add, add) gives {add}.
		if(arr.length==2 || (arr.length==1 && arr[0]==!add)){
			return setMakeBoolean(true, true);
		}else{
			return setMakeBoolean(!add, add);
		}
	}


	/**
	 * Create a char array that includes all the char values in
	 * the (set) array plus the <code>insert</code> char value, provided the value isn't
	 * already in the array. 
	 * @param insert
	 * @param arr
	 * @return new array with <code>insert</code> inserted
	 */
	public static char[] setAdded(char insert, char ... arr){
		// arr must be sorted ascending, as Arrays.binarySearch requires. Example: for
		// arr={10,20,30} and insert 15, binarySearch returns -2, so the insertion point is 1 and
		// the result is {10,15,20,30}.
		int index=Arrays.binarySearch(arr, insert);
		// A present value still yields a new array, so the result never shares storage with arr.
		if(index>=0) return chars(arr);// insert is already in the array
		// otherwise, Arrays.binarySearch() returns -(insertion point)-1
		return inserted(insert, -index-1, arr);
	}


	/**
	 * Create a byte array that includes all the byte values in
	 * the (set) array plus the <code>insert</code> byte value, provided the value isn't
	 * already in the array. 
	 * @param insert
	 * @param arr
	 * @return new array with <code>insert</code> inserted
	 */
	public static byte[] setAdded(byte insert, byte ... arr){
		int index=Arrays.binarySearch(arr, insert);
		if(index>=0) return bytes(arr);// insert is already in the array
		// otherwise, Arrays.binarySearch() returns -(insertion point)-1
		return inserted(insert, -index-1, arr);
	}


	/**
	 * Create a short array that includes all the short values in
	 * the (set) array plus the <code>insert</code> short value, provided the value isn't
	 * already in the array. 
	 * @param insert
	 * @param arr
	 * @return new array with <code>insert</code> inserted
	 */
	public static short[] setAdded(short insert, short ... arr){
		int index=Arrays.binarySearch(arr, insert);
		if(index>=0) return shorts(arr);// insert is already in the array
		// otherwise, Arrays.binarySearch() returns -(insertion point)-1
		return inserted(insert, -index-1, arr);
	}


	/**
	 * Create an int array that includes all the int values in
	 * the (set) array plus the <code>insert</code> int value, provided the value isn't
	 * already in the array. 
	 * @param insert
	 * @param arr
	 * @return new array with <code>insert</code> inserted
	 */
	public static int[] setAdded(int insert, int ... arr){
		int index=Arrays.binarySearch(arr, insert);
		if(index>=0) return ints(arr);// insert is already in the array
		// otherwise, Arrays.binarySearch() returns -(insertion point)-1
		return inserted(insert, -index-1, arr);
	}


	/**
	 * Create a long array that includes all the long values in
	 * the (set) array plus the <code>insert</code> long value, provided the value isn't
	 * already in the array. 
	 * @param insert
	 * @param arr
	 * @return new array with <code>insert</code> inserted
	 */
	public static long[] setAdded(long insert, long ... arr){
		int index=Arrays.binarySearch(arr, insert);
		if(index>=0) return longs(arr);// insert is already in the array
		// otherwise, Arrays.binarySearch() returns -(insertion point)-1
		return inserted(insert, -index-1, arr);
	}


	/**
	 * Create a float array that includes all the float values in
	 * the (set) array plus the <code>insert</code> float value, provided the value isn't
	 * already in the array. 
	 * @param insert
	 * @param arr
	 * @return new array with <code>insert</code> inserted
	 */
	public static float[] setAdded(float insert, float ... arr){
		int index=Arrays.binarySearch(arr, insert);
		if(index>=0) return floats(arr);// insert is already in the array
		// otherwise, Arrays.binarySearch() returns -(insertion point)-1
		return inserted(insert, -index-1, arr);
	}


	/**
	 * Create a double array that includes all the double values in
	 * the (set) array plus the <code>insert</code> double value, provided the value isn't
	 * already in the array. 
	 * @param insert
	 * @param arr
	 * @return new array with <code>insert</code> inserted
	 */
	public static double[] setAdded(double insert, double ... arr){
		int index=Arrays.binarySearch(arr, insert);
		if(index>=0) return doubles(arr);// insert is already in the array
		// otherwise, Arrays.binarySearch() returns -(insertion point)-1
		return inserted(insert, -index-1, arr);
	}


	/**
	 * Check if one set is a subset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if every value of the first set-like array
	 * is in the second set-like array.
	 */
	public static boolean setSubset(boolean[] arr1, boolean[] arr2){
		return (!contains(false, arr1) || contains(false, arr2)) &&
			(!contains(true, arr1) || contains(true, arr2));
	}


	/**
	 * Check if one set is a subset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if every value of the first set-like array
	 * is in the second set-like array.
	 */
	public static boolean setSubset(char[] arr1, char[] arr2){
		// An empty arr1 is a subset of anything. When arr2 is empty, setDifference returns arr1
		// itself, so the result is true only if arr1 is empty too.
		return setDifference(arr1, arr2).length==0;
	}


	/**
	 * Check if one set is a subset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if every value of the first set-like array
	 * is in the second set-like array.
	 */
	public static boolean setSubset(byte[] arr1, byte[] arr2){
		return setDifference(arr1, arr2).length==0;
	}


	/**
	 * Check if one set is a subset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if every value of the first set-like array
	 * is in the second set-like array.
	 */
	public static boolean setSubset(short[] arr1, short[] arr2){
		return setDifference(arr1, arr2).length==0;
	}


	/**
	 * Check if one set is a subset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if every value of the first set-like array
	 * is in the second set-like array.
	 */
	public static boolean setSubset(int[] arr1, int[] arr2){
		return setDifference(arr1, arr2).length==0;
	}


	/**
	 * Check if one set is a subset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if every value of the first set-like array
	 * is in the second set-like array.
	 */
	public static boolean setSubset(long[] arr1, long[] arr2){
		return setDifference(arr1, arr2).length==0;
	}


	/**
	 * Check if one set is a subset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if every value of the first set-like array
	 * is in the second set-like array.
	 */
	public static boolean setSubset(float[] arr1, float[] arr2){
		return setDifference(arr1, arr2).length==0;
	}


	/**
	 * Check if one set is a subset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if every value of the first set-like array
	 * is in the second set-like array.
	 */
	public static boolean setSubset(double[] arr1, double[] arr2){
		return setDifference(arr1, arr2).length==0;
	}


	/**
	 * Check if one set is a superset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if the first set-like array contains all the values
	 * of the second set-like array.
	 */
	public static boolean setSuperset(boolean[] arr1, boolean[] arr2){
		return setSubset(arr2, arr1);
	}


	/**
	 * Check if one set is a superset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if the first set-like array contains all the values
	 * of the second set-like array.
	 */
	public static boolean setSuperset(char[] arr1, char[] arr2){
		return setSubset(arr2, arr1);
	}


	/**
	 * Check if one set is a superset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if the first set-like array contains all the values
	 * of the second set-like array.
	 */
	public static boolean setSuperset(byte[] arr1, byte[] arr2){
		return setSubset(arr2, arr1);
	}


	/**
	 * Check if one set is a superset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if the first set-like array contains all the values
	 * of the second set-like array.
	 */
	public static boolean setSuperset(short[] arr1, short[] arr2){
		return setSubset(arr2, arr1);
	}


	/**
	 * Check if one set is a superset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if the first set-like array contains all the values
	 * of the second set-like array.
	 */
	public static boolean setSuperset(int[] arr1, int[] arr2){
		return setSubset(arr2, arr1);
	}


	/**
	 * Check if one set is a superset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if the first set-like array contains all the values
	 * of the second set-like array.
	 */
	public static boolean setSuperset(long[] arr1, long[] arr2){
		return setSubset(arr2, arr1);
	}


	/**
	 * Check if one set is a superset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if the first set-like array contains all the values
	 * of the second set-like array.
	 */
	public static boolean setSuperset(float[] arr1, float[] arr2){
		return setSubset(arr2, arr1);
	}


	/**
	 * Check if one set is a superset of another set.
	 * @param arr1
	 * @param arr2
	 * @return true if the first set-like array contains all the values
	 * of the second set-like array.
	 */
	public static boolean setSuperset(double[] arr1, double[] arr2){
		return setSubset(arr2, arr1);
	}


	/**
	 * Check if a Set is contained within another Set
	 * @param small
	 * @param large
	 * @return true if <code>large</code> contains each element of <code>small</code>
	 */
	public static <E> boolean setSubset(Set<E> small, Set<E> large){
		// A larger set cannot be contained in a smaller one, so this returns before scanning.
		// Membership is decided by large's own contains method.
		if(small.size()>large.size()) return false;
		for(E x: small){
			if(!large.contains(x)) return false;
		}
		return true;
	}

	/**
	 * Check if a Set contains the exact same elements as another Set
	 * @param a
	 * @param b
	 * @return true if both Sets have the same size and <code>a</code> is a subset of <code>b</code>
	 */
	public static <E> boolean setEquals(Set<E> a, Set<E> b){
		// Equal sizes plus containment one way means both sets hold the same elements.
		return a.size()==b.size() && setSubset(a, b);
	}

	/**
	 * Check if a Set is a superset of another Set
	 * @param large
	 * @param small
	 * @return true if <code>large</code> contains each element of <code>small</code>
	 */
	public static <E> boolean setSuperset(Set<E> large, Set<E> small){
		return setSubset(small, large);
	}

	/**
	 * Return a HashSet containing the union of all the elements in two Collections
	 * @param a
	 * @param b
	 * @return a new set containing elements from both collections
	 */
	public static <E> HashSet<E> setUnion(Collection<E> a, Collection<E> b){
		// Repeats collapse by equals and hashCode. Neither input is changed.
		HashSet<E> ans=new HashSet<>(a);
		ans.addAll(b);
		return ans;
	}

	/**
	 * Return a HashSet containing all the elements in the first Collection not contained
	 * within the second Collection
	 * @param a
	 * @param b
	 * @return a new set containing elements from the first collection not contained by the second
	 */
	public static <E> HashSet<E> setDifference(Collection<E> a, Collection<E> b){
		HashSet<E> ans=new HashSet<>(a);
		// Only a copy of a loses the elements found in b.
		ans.removeAll(b);
		return ans;
	}

	/**
	 * Return a HashSet containing all the elements in the first Collection contained
	 * within the second Collection
	 * @param a
	 * @param b
	 * @return a new set containing elements from the first collection contained by the second
	 */
	public static <E> HashSet<E> setIntersection(Collection<E> a, Collection<E> b){
		HashSet<E> ans=new HashSet<>(a);
		// Only a copy of a is narrowed to the elements also found in b.
		ans.retainAll(b);
		return ans;
	}


	/**
	 * Verify that no value appears more than once in a list.
	 * @param lst
	 * @param name name used in the exception message
	 * @throws Exception if a value appears more than once
	 */
	public static <T> void verifySet(List<T> lst, String name) throws Exception{
		HashSet<T> testSet=new HashSet<T>();
		for(T v: lst){
			// HashSet.add returns false for an element already present by equals and hashCode, so
			// the first repeat throws and later values are not checked.
			if(!testSet.add(v)) throw new Exception("Element "+v+" appears more than once in "+name);
		}
	}
	

	/**
	 * Lay out an array of values as a table with the given number of columns,
	 * filling the columns top to bottom, one column after the other.
	 * Only the last row may be shorter.
	 *   ▔ ▔ ▔
	 *  |A|C|E|
	 *  |B|D|F|
	 * _|_|_|_| 
	 * @param objs 
	 * @param iCols columns
	 * @return a new row-column array
	 */
	public static Object[][] verticalFillTable(Object[] objs, int iCols){
		// iCols must be positive; zero throws ArithmeticException. Example: 7 objects in 3 columns
		// give iTOffset=2 and iTRem=1, so 3 rows; rows 0 and 1 have 3 slots and row 2 has 1.
		int iTOffset=objs.length/iCols;
		int iTRem=objs.length%iCols;
		int iTRowCnt=iTOffset+(iTRem>0?1:0);
		// number of columns that reach into the last row
		int iFullCols=iTRem>0? iTRem: iCols;
		
		Object[][] dst=new Object[iTRowCnt][];
		for(int r=0; r<dst.length; r++){
			// Only the extra row is shorter. It exists only when iTRem>0 and has one slot for each
			// column that reaches it.
			if(r<iTOffset) dst[r]=new Object[iCols];
			else dst[r]=new Object[iTRem];
		}
		
		int idxLinearSrc=0;
		for(int idxCol=0; idxCol<iCols; idxCol++){
			// Columns before iFullCols take one more item than the rest. In the 7-by-3 example
			// column 0 gets A, B, C, column 1 gets D, E and column 2 gets F, G, so exactly
			// objs.length values are placed.
			int n=iTRowCnt-(idxCol<iFullCols?0:1);
			for(int j=0; j<n; j++){
				dst[j][idxCol]=objs[idxLinearSrc];
				idxLinearSrc++;
			}
		}
		return dst;
	}
	

	/**
	 * Create a Comparator that compares Lists of Comparable objects
	 * one pair of items at a time until the ordering is determined.
	 * A list that is a prefix of the other comes first.
	 * @return
	 */
	public static final <T extends Comparable<T>> Comparator<List<T>> listComparator(){
		return new Comparator<List<T>>(){
			@Override
			public int compare(List<T> a, List<T> b){
				Iterator<T> aItr=a.iterator();
				Iterator<T> bItr=b.iterator();
				while(true){
					// Both lists ending together means every pair was equal. Otherwise the shorter
					// list ends first and sorts first, so [1,2] comes before [1,2,0].
					if(!aItr.hasNext() && !bItr.hasNext()){
						return 0;
					}else if(!aItr.hasNext()){
						return -1;
					}else if(!bItr.hasNext()){
						return 1;
					}else{
						// The first unequal pair decides, and its compareTo result is returned
						// unchanged.
						int d=aItr.next().compareTo(bItr.next());
						if(d!=0) return d;
					}
				}
			}
		};
	}


	/**
	 * Return true if two int arrays hold the same values regardless of their order.
	 * @return
	 */
	public static boolean permutation(int[] a, int[] b){
		if(a.length!=b.length) return false;
		// Sorting copies leaves the caller's arrays in their order. Equal sorted copies mean the
		// same values with the same counts: {1,2,2} matches {2,1,2} but not {1,1,2}.
		int[] aPrm=ints(a);
		int[] bPrm=ints(b);
		Arrays.sort(aPrm);
		Arrays.sort(bPrm);
		return Arrays.equals(aPrm, bPrm);
	}


	/**
	 * Return the number of times that adjacent values are different objects.
	 * @return
	 */
	public static int numConsecutiveDifferent(Object[] idxs){
		int change=0;
		for(int i=1; i<idxs.length; i++){
			// != compares references, not equals, so two equal but separate String objects count
			// as a change.
			if(idxs[i-1]!=idxs[i]) change++;
		}
		return change;
	}
	

	/**
	 * Check equality of two objects, comparing nested Lists element by element.
	 * @param a
	 * @param b
	 * @return a and b are equal
	 */
	public static boolean recursiveEquals(Object a, Object b){
		// This returns false when exactly one side is a List; null is never a List. When neither
		// side is a List, a must not be null, because a.equals(b) is called on it.
		if(a instanceof List!=b instanceof List) return false;
		if(a instanceof List){
			List<?> trials=(List<?>)a;
			List<?> base=(List<?>)b;
			// Sizes are compared first, so baseItr never runs out while trialItr still has values.
			if(trials.size()!=base.size()) return false;
			Iterator<?> trialItr=trials.iterator();
			Iterator<?> baseItr=base.iterator();
			while(trialItr.hasNext()){
				Object trial=trialItr.next();
				Object ans=baseItr.next();
				boolean trialOk=recursiveEquals(trial, ans);
				if(!trialOk) return false;
			}
			return true;
		}else return a.equals(b);
	}

	
	/**
	 * Check that two objects have the same class and that all fields declared
	 * by that class are equal.
	 * @param a
	 * @param b
	 * @return
	 */
	public static boolean genericEquals(Object a, Object b){
		// Both objects must be non-null. Only fields declared by the exact class are compared, not
		// inherited ones, and static fields are included. Field.get returns primitive fields
		// boxed, so equals compares their values. A field holding null in a throws
		// NullPointerException.
		Class<?> aClass=a.getClass();
		if(!aClass.equals(b.getClass())) return false;
		Field[] aFields=aClass.getDeclaredFields();
		// setAccessible makes private fields readable for the get calls below.
		AccessibleObject.setAccessible(aFields, true);
		for(int i=0; i<aFields.length; i++){
			Field testFld=aFields[i];
			try{
				if(!testFld.get(a).equals(testFld.get(b))) return false;
			}catch(IllegalAccessException e){
				return false;
			}
		}
		return true;
	}


	/**
	 * Count the objects of each exact class in a collection and return
	 * an unmodifiable map of the counts, sorted by class name.
	 * @return
	 */
	public static SortedMap<Class<?>, Integer> typeStatistics(Collection<?> collection){
		HashMap<Class<?>, Integer> myMap=new HashMap<>();
		for(Object o: collection){
			// The exact runtime class is counted, so each subclass gets its own entry;
			// countOfClass sums across them. A null element throws NullPointerException.
			Class<?> oType=o.getClass();
			UtilMap.cmIncrement(myMap, oType, 1);
		}
		// Keys are ordered by class name, giving an order that does not depend on hashing.
		TreeMap<Class<?>, Integer> sortedMap=new TreeMap<>(new Comparator<Class<?>>(){
			public int compare(Class<?> a, Class<?> b){
				return a.getName().compareTo(b.getName());
			}
		});
		sortedMap.putAll(myMap);
		// The returned map is a read-only view; callers cannot add or change counts through it.
		return Collections.unmodifiableSortedMap(sortedMap);
	}


	/**
	 * Return the map lookup or zero.
	 * @param typeStats
	 * @param sc
	 * @return
	 */
	public static int simpleCountOfClass(Map<Class<?>, Integer> typeStats, Class sc){
		Integer nClass=typeStats.get(sc);
		// A class missing from the map reads as zero.
		return nClass==null? 0: nClass;
	}


	/**
	 * Sum the counts of all classes assignable to the given class.
	 * @param typeStats
	 * @param sc
	 * @return
	 */
	public static int countOfClass(Map<Class<?>, Integer> typeStats, Class<?> sc){
		int nAssignable=0;
		for(Class otherClass: typeStats.keySet()){
			// isAssignableFrom is true for sc itself, for its subclasses and, when sc is an
			// interface, for its implementers. With sc=Number and counts Integer=2, Double=3,
			// String=1, the sum is 5.
			if(sc.isAssignableFrom(otherClass)) nAssignable+=simpleCountOfClass(typeStats, otherClass);
		}
		return nAssignable;
	}
	

	/**
	 * Determine the absolute time corresponding to an epoch time and a duration.
	 * @param epochTime 
	 * @param timeToOp
	 * @return absolute time representation of epochTime+timeToOp, or Long.MAX_VALUE if epochTime+timeToOp overflows
	 */
	public static long absoluteTime(long epochTime, long timeToOp){
		// Long addition wraps on overflow, turning a too-large sum negative. Any negative sum
		// becomes Long.MAX_VALUE. Example: Long.MAX_VALUE-10 plus 20 wraps negative, so
		// Long.MAX_VALUE is returned.
		long milli=epochTime+timeToOp;
		return milli>=0? milli: Long.MAX_VALUE;
	}


	/**
	 * Determine the absolute time corresponding to a duration from the current time.
	 * @param timeToOp
	 * @return absolute time representation of System.currentTimeMillis()+timeToOp, or Long.MAX_VALUE if the sum overflows
	 */
	public static long absoluteTime(long timeToOp){
		// System.currentTimeMillis() counts milliseconds since the epoch, so timeToOp is added as
		// milliseconds.
		return absoluteTime(System.currentTimeMillis(), timeToOp);
	}


	/**
	 * Split B items over M slots as evenly as possible, the first B%M slots getting
	 * one extra item. Return the index of the first item of slot X.
	 * @param B number of items
	 * @param M number of slots
	 * @param X number of slots on the left
	 * @return position in the array of items where slot X begins
	 */
	public static int equalSizeFirst(int B, int M, int X){
		// M must not be zero. Example: B=10, M=3 gives size 3 and oneMoreCount 1, so the slot
		// sizes are 4, 3 and 3. X=0, 1, 2, 3 give 0, 4, 7, 10, so X=M gives B, the end of the last
		// slot.
		int size=B/M;
		int oneMoreCount=B%M;
		return size*X+Math.min(X, oneMoreCount);
	}


	/**
	 * Sort the elements of varList in place according to their index in accordingList.
	 * All elements in varList must appear in accordingList.
	 * @param varList
	 * @param accordingList
	 */
	public static <T> void sortAccording(List<T> varList, List<T> accordingList){
		// Each element's position in accordingList becomes its sort key.
		final HashMap<T, Integer> varToAccordingIndex=UtilMap.indexMap(accordingList);
		Collections.sort(varList, new Comparator<T>(){
			public int compare(T leftValue, T rightValue){
				Integer leftIndex=varToAccordingIndex.get(leftValue);
				Integer rightIndex=varToAccordingIndex.get(rightValue);
				// A value missing from accordingList gets a null index, and compareTo then throws
				// NullPointerException. Collections.sort is stable, so values with the same index
				// keep their relative order.
				return leftIndex.compareTo(rightIndex);
			}
		});
	}
	
	public static final <V> ArrayList<V> sorted(Collection<V> col, Comparator<V> sortMethod){
		// The sort works on a new ArrayList, so col is not changed. The sort is stable, so
		// elements the comparator finds equal keep the order col gave them.
		ArrayList<V> sortedCol=new ArrayList<>(col);
		Collections.sort(sortedCol, sortMethod);
		return sortedCol;
	}
}
