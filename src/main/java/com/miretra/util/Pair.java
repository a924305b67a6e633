/*
 * Immutable pair of objects with value equality. It can serve as a hash key because equals and
 * hashCode both use the two parts through the null-tolerant Objects helpers.
 */
package com.miretra.util;

import java.util.Objects;

/**
 * Two values taken together, e.g. as a map key; equal when both parts are equal.
 */
public class Pair {

	public final Object first;
	public final Object second;

	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		// Order matters: (a, b) equals (b, a) only when the parts themselves are equal.
		return o instanceof Pair && Objects.equals(first, ((Pair) o).first) && Objects.equals(second, ((Pair) o).second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
