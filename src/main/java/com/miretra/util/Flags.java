/*
 * Keeps only the low bits of an int.
 */
package com.miretra.util;

/**
 * Bit flag helpers.
 */
public class Flags {

	/** The lowest bits of a value: mask(v, 3) keeps bits 0 to 2. */
	public static int mask(int value, int bits) {
		// 1 << 32 wraps to 1 in Java, hence the guard; mask(13, 3) gives 5.
		return bits >= 32 ? value : value & ((1 << bits) - 1);
	}
}
