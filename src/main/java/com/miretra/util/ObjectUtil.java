/*
 * Null-safe equality: two nulls are equal, otherwise the first value's equals decides; areEqual is
 * the same test.
 */
package com.miretra.util;

/**
 * Equality of values that may be null.
 */
public class ObjectUtil {

	/** True when both are null or they are equal. */
	public static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean areEqual(Object a, Object b) {
		return equal(a, b);
	}
}
