/*
 * Static helpers that fold the type mask, low flags and line number of a model edge into a derived
 * edge, and test whether an edge was added against the baseline.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Edge;

/**
 * Merges the metadata of a model edge into the edge that stands for it in a derived graph.
 */
public final class EdgeMerger {

	/** Flag set on a derived edge when one of the edges merged into it joins the end nodes themselves. */
	public static final int DIRECT = 1 << 30;

	private EdgeMerger() {
	}

	/** Whether the edge is new against the baseline. */
	public static boolean isNewEdge(Edge edge) {
		return edge.getChange() == com.miretra.foundation.graph.EdgeChange.ADDED;
	}

	/**
	 * Merges the types and flags of the source edge into the target, and keeps the first known
	 * line number. When unrolled, the target is marked as standing for a direct dependency.
	 */
	public static void merge(Edge source, Edge target, boolean unrolled) {
		// Type masks are ORed, so a merge only ever adds types; e.g. masks 0b01 and 0b10 give
		// 0b11.
		target.setTypeMask(target.getTypeMask() | source.getTypeMask());
		// Only bits 0 to 29 are copied, so the DIRECT bit (bit 30) of a source never carries over;
		// it is set only by the unrolled branch below.
		for (int bit = 0; bit < 30; bit++) {
			if (source.hasFlag(1 << bit)) {
				target.setFlag(1 << bit, true);
			}
		}
		// A negative line number means unknown; the first known one wins, and later merges never
		// overwrite it.
		if (target.getLineNumber() < 0 && source.getLineNumber() >= 0) {
			target.setLineNumber(source.getLineNumber());
		}
		if (unrolled) {
			target.setFlag(DIRECT, true);
		}
	}
}
