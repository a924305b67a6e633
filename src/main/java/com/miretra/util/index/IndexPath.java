/*
 * Stores the position as an int array cloned at construction, so later changes to the caller's
 * array do not move it; equality, hashing and text all follow the array's content.
 */
package com.miretra.util.index;

import java.util.Arrays;

/**
 * The place of a node in a tree as the child indexes from the root down.
 */
public class IndexPath {

	private final int[] indexes;

	public IndexPath(int... indexes) {
		this.indexes = indexes.clone();
	}

	public int getDepth() {
		return indexes.length;
	}

	/**
	 * A level outside 0 to depth minus 1 throws ArrayIndexOutOfBoundsException.
	 */
	public int getIndex(int level) {
		return indexes[level];
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IndexPath && Arrays.equals(indexes, ((IndexPath) o).indexes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(indexes);
	}

	@Override
	public String toString() {
		return Arrays.toString(indexes);
	}
}
