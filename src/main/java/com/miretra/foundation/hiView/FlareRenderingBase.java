/*
 * A static helper that gives the relation kind of a pair for rendering, taken unchanged from
 * PairTraits.
 */
package com.miretra.foundation.hiView;

/**
 * Helpers for rendering the relation of a pair.
 */
public final class FlareRenderingBase {

	private FlareRenderingBase() {
	}

	/** The relation a pair shows: 0 none, 1 forward, 2 backward, 3 both ways. */
	public static int getRelation(PairBase pair) {
		return PairTraits.getKind(pair);
	}
}
