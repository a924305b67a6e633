package com.miretra.foundation.hiView;

/**
 * The display levels of model nodes.
 */
public final class ViewLevels {

	private ViewLevels() {
	}

	/** The style level of a node: 0 for the root, 1 for containers, 2 for leaves. */
	public static int levelOf(HiViewObject node) {
		if (node.isRoot()) {
			return 0;
		}
		return node.isContainer() ? 1 : 2;
	}
}
