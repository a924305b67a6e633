/*
 * A directed dependency between any two model nodes, which can be lifted to the pair of siblings
 * that carry it under the closest common ancestor; Summary adds a new-flag and a strength.
 */
package com.miretra.foundation.hiView;

/**
 * A dependency between two model nodes (not necessarily siblings).
 */
public class HiViewLink {

	/** A link as a layering summary lists it: its ends, whether it is new, and its strength. */
	public static class Summary extends HiViewLink {

		public boolean isNew;
		public int strength;

		public Summary(HiViewObject from, HiViewObject to) {
			super(from, to);
		}
	}

	private final HiViewObject[] ends;

	public HiViewLink(HiViewObject from, HiViewObject to) {
		this.ends = new HiViewObject[] { from, to };
	}

	/** End 0 is the source side, end 1 the target side. */
	public HiViewObject getEnd(byte end) {
		return ends[end];
	}

	/**
	 * The link between the two nodes below the closest common ancestor of the ends, on the paths
	 * to each end (the link as the ancestor's children see it); null when both ends lie under the
	 * same child or an end is missing.
	 */
	public HiViewLink reduce() {
		if (ends[0] == null || ends[1] == null) {
			return null;
		}
		// Example: ends a.b.X and a.c.Y meet at a, which gives the link b -> c; ends in different
		// trees have no ancestor.
		HiViewObject ancestor = ends[0].commonAncestor(ends[1]);
		if (ancestor == null) {
			return null;
		}
		HiViewObject from = ancestor.getChildOnPathTo(ends[0]);
		HiViewObject to = ancestor.getChildOnPathTo(ends[1]);
		// An end that is itself the ancestor has no child on the path to it, so a link from a node
		// to one of its own descendants reduces to null.
		return from == null || to == null || from == to ? null : new HiViewLink(from, to);
	}

	@Override
	public String toString() {
		return ends[0] + " -> " + ends[1];
	}
}
