/*
 * Turns booleans, ints and doubles into int hash codes with static, stateless methods. doubleHash
 * cuts the value's 64-bit pattern into two int slices and mixes them through djb2TwoInts.
 */
package mark.core.util;

/**
 * Class to generate hash codes for various primitive types.
 *
 */

public class Hash {

//=======================================================================
// Hash methods:
//=======================================================================

	public static int booleanHash (boolean theValue) {
		final int trueHash = 1231;
		final int falseHash = 1237;
		return theValue ? trueHash : falseHash;
		}

	public static int integerHash (int theValue) {
		return theValue;
		}

	public static int doubleHash (double theValue) {
		long bits = Double.doubleToLongBits (theValue);
		// The first slice holds bits 20 to 51 and the second holds the sign and exponent, so the
		// lowest 20 mantissa bits do not affect the hash.
		int[] ints = new int[]{(int) (bits>>20), (int) (bits>>52)};
		return djb2TwoInts (ints[0], ints[1]);
		}

//=======================================================================
// djb2 and sdbm style hashes of two integers:
//=======================================================================

	public static int djb2TwoInts (int theValue1, int theValue2) {
		final int startHashInt = 5381;
		int hash = startHashInt;
		// Each step multiplies by 33 and wraps on overflow; for (0, 0) the result is 5859909.
		hash = ((hash<<5) + hash) + theValue1;
		hash = ((hash<<5) + hash) + theValue2;
		return hash;
		}

	public static int sdbmTwoInts (int theValue1, int theValue2) {
		int hash = theValue1;
		// Multiplies by 65599 (64 + 65536 − 1) and adds the second value.
		hash = theValue2 + (hash << 6) + (hash << 16) - hash;
		return hash;
		}


}
