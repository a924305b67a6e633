/*
 * Maps two flag bits to a state, the first winning when both are set: flags 12, first 4 and second
 * 8 give 1.
 */
package com.miretra.foundation.hiView;

/**
 * Reads a filter state from flag bits.
 */
public final class StateResolver {

	private StateResolver() {
	}

	/** 1 when the first flag is set, 2 when the second is, 0 when neither. */
	public static int resolve(int flags, int first, int second) {
		if ((flags & first) != 0) {
			return 1;
		}
		return (flags & second) != 0 ? 2 : 0;
	}
}
