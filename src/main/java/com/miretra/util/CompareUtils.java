/*
 * Null-tolerant equality test that simply forwards to ObjectUtil.equal.
 */
package com.miretra.util;

/**
 * Equality of values that may be null.
 */
public class CompareUtils {

	public static boolean isEqual(Object a, Object b) {
		return ObjectUtil.equal(a, b);
	}
}
