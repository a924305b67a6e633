/*
 * Maps nodes and dependency edges to the numeric style levels used for display.
 */
package com.miretra.foundation.hiView;

/**
 * The display levels of model nodes.
 */
public final class ViewLevels {

	private ViewLevels() {
	}

	/** The style level of a node: 0 for the root, 1 for containers, 2 for leaves. */
	public static int levelOf(HiViewObject node) {
		// The root is tested first, so a root that is also a container gets 0, not 1.
		if (node.isRoot()) {
			return 0;
		}
		return node.isContainer() ? 1 : 2;
	}

	/** The style level of an edge: 1 when new against the baseline, 3 when removed, else 2. */
	public static int levelOf(com.miretra.foundation.graph.Edge edge) {
		int kind = edge.getChange().getKind();
		// Only change kinds 1 and 2 are singled out; every other kind falls to level 2.
		return kind == 1 ? 1 : kind == 2 ? 3 : 2;
	}
}
