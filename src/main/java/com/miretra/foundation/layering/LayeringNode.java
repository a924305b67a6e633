/*
 * Holds a directed link from one cell to another, plus a mode flag that starts as automatic. The
 * fields are public, so callers may reassign the ends and the mode after construction.
 */
package com.miretra.foundation.layering;

/**
 * A directed connection between two cells of a layering.
 */
public class LayeringNode {

	public static final int MODE_AUTO = 0;
	public static final int MODE_MANUAL = 1;

	public Cell from;
	public Cell to;
	/** How the connection came about, {@link #MODE_AUTO} or {@link #MODE_MANUAL}. */
	public int mode = MODE_AUTO;

	public LayeringNode(Cell from, Cell to) {
		this.from = from;
		this.to = to;
	}

	public Cell getFrom() {
		return from;
	}

	public Cell getTo() {
		return to;
	}

	@java.lang.Override
	public String toString() {
		return from + " -> " + to;
	}
}
