/*
 * Reads a pair's direction profile for styling: a null pair counts as kind 0, and only a profile
 * of exactly 3, both directions, is flagged.
 */
package com.miretra.foundation.hiView;

/**
 * Traits of a pair used to style it.
 */
public final class PairTraits {

	private PairTraits() {
	}

	/** The kind of pair: 0 without edges, 1 forward only, 2 backward only, 3 both ways. */
	public static int getKind(PairBase pair) {
		return pair == null ? 0 : pair.getProfile();
	}

	/** A pair is flagged when its edges run both ways (a cycle between its sides). */
	public static boolean isFlagged(PairBase pair) {
		return pair != null && pair.getProfile() == (PairBase.FORWARD | PairBase.BACKWARD);
	}
}
