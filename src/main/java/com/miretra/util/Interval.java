/*
 * Immutable pair of doubles whose length is end minus start.
 */
package com.miretra.util;

/**
 * A closed range of numbers from start to end.
 */
public class Interval {

	/** The unit range [0, 1]. */
	public static final Interval DEFAULT = new Interval(0.0, 1.0);

	public final double start;
	public final double end;

	public Interval(double start, double end) {
		this.start = start;
		this.end = end;
	}

	public double length() {
		// The order of the bounds is not checked, so [2, 1] has length -1.
		return end - start;
	}

	@Override
	public String toString() {
		return "[" + start + ", " + end + "]";
	}
}
