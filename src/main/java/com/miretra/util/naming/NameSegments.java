/*
 * Holds the parts of a split name. The constructor copies its input, so later changes by the
 * caller do not show through.
 */
package com.miretra.util.naming;

/**
 * The parts of a name split by a naming policy.
 */
public class NameSegments {

	private final String[] segments;

	public NameSegments(String[] segments) {
		this.segments = segments.clone();
	}

	public int size() {
		return segments.length;
	}

	public String get(int i) {
		return segments[i];
	}
}
