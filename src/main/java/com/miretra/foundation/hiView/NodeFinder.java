/*
 * Turns a name search on HiViewContext into a small immutable result: find passes the name and
 * kind through with 0 as the third argument, and copies the node reached and the context's exact
 * flag into Result.
 */
package com.miretra.foundation.hiView;

/**
 * Finds model nodes by name.
 */
public final class NodeFinder {

	/** The result of a search by name: the node reached and whether the whole name matched. */
	public static class Result {

		public final HiViewObject node;
		public final boolean found;

		public Result(HiViewObject node, boolean found) {
			this.node = node;
			this.found = found;
		}
	}

	private NodeFinder() {
	}

	/** Searches the view by a name split at its separator (see {@link HiViewContext#find(String, String, int)}). */
	public static Result find(HiViewContext context, String name, String kind) {
		HiViewContext.FindResult r = context.find(name, kind, 0);
		return new Result(r.node, r.exact);
	}
}
