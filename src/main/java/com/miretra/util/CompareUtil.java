/*
 * Null-tolerant equality test, delegated entirely to ObjectUtil.equal.
 */
package com.miretra.util;

/**
 * Equality of values that may be null.
 */
public class CompareUtil {

	public static boolean areEqual(Object a, Object b) {
		return ObjectUtil.equal(a, b);
	}
}
