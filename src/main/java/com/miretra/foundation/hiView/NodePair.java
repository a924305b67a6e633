/*
 * Holds exactly two nodes and compares them by object identity, so pairs can key hash maps;
 * DetailedViolation adds a count and a new flag that take no part in equality.
 */
package com.miretra.foundation.hiView;

/**
 * A pair of model nodes joined by a dependency, kept as map key by its ends.
 */
public class NodePair {

	/** A pair found violating a rule: how often and whether it is new against a baseline. */
	public static class DetailedViolation extends NodePair {

		public final int count;
		public final boolean isNew;

		public DetailedViolation(HiViewObject[] ends, int count, boolean isNew) {
			super(ends);
			this.count = count;
			this.isNew = isNew;
		}
	}

	private final HiViewObject[] ends;

	/** The pair of the first two nodes: end 0 the source side, end 1 the target side. */
	public NodePair(HiViewObject[] ends) {
		// Only entries 0 and 1 are copied into a new array, so later changes to the caller's array
		// do not alter the pair; an array with fewer than two entries throws.
		this.ends = new HiViewObject[] { ends[0], ends[1] };
	}

	public HiViewObject getNode(byte end) {
		return ends[end];
	}

	/** Equal when both ends are the same nodes, in order. */
	@Override
	public boolean equals(Object o) {
		return o instanceof NodePair && ((NodePair) o).ends[0] == ends[0] && ((NodePair) o).ends[1] == ends[1];
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(ends[0]) * 31 + System.identityHashCode(ends[1]);
	}

	@Override
	public String toString() {
		return ends[0] + " -> " + ends[1];
	}
}
