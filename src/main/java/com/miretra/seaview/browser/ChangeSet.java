/*
 * Packs view changes into an int bitmask of four single-bit flags, so several can be combined with
 * | and tested by the predicate methods.
 */
package com.miretra.seaview.browser;

/**
 * What changed in a view, as flags: the metric values of its items ({@link #METRICS}), only
 * how items are shown ({@link #DECORATION}, e.g. modules shown as modules), its structure
 * ({@link #STRUCTURE}), or the helper items (tags, filters) views add ({@link #HELPERS}).
 */
public class ChangeSet implements ModelChange {

	public static final int METRICS = 1;

	public static final int DECORATION = 2;

	public static final int STRUCTURE = 4;

	public static final int HELPERS = 8;

	private final int flags;

	public ChangeSet(int flags) {
		this.flags = flags;
	}

	public int getFlags() {
		return flags;
	}

	/** Whether items were added, removed or moved. */
	public boolean isStructural() {
		return (flags & STRUCTURE) != 0;
	}

	/** Whether only the way items are shown changed, so no layout needs redoing. */
	public boolean isDecoration() {
		// Example: flags 2 gives true; flags 3 gives false because 3 & ~2 leaves 1; flags 0 gives
		// false, so an empty set is never a pure decoration change.
		return flags != 0 && (flags & ~DECORATION) == 0;
	}

	/** Whether the values in item cells (metrics, structure) may have changed. */
	public boolean cellsChanged() {
		return (flags & (METRICS | STRUCTURE)) != 0;
	}

	public boolean helpersChanged() {
		return (flags & HELPERS) != 0;
	}
}
