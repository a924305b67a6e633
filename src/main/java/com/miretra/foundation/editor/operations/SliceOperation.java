/*
 * Sets every node's expansion from its tree depth alone. apply starts at the root with depth 0 and
 * opens a node when its depth is below the slicing level and it can contain others; otherwise it
 * closes the node. It then visits every child one level deeper. Unlike the partition operation, it
 * both opens and collapses.
 */
package com.miretra.foundation.editor.operations;

import com.miretra.foundation.editor.HiviewEditorInt;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.restructuring.chart.ActionSetView;

/**
 * Shows the hierarchy down to one level: the nodes above the level are expanded, those at and
 * below it collapsed.
 */
public class SliceOperation extends HierarchyOperation {

	/**
	 * A level to slice at.
	 */
	public static final class Slicing {
		public final String name;
		public final int level;

		Slicing(String name, int level) {
			this.name = name;
			this.level = level;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	/** The levels offered, by index. */
	public static final Slicing[] slicings = { new Slicing("Top level", 1), new Slicing("Second level", 2),
			new Slicing("Third level", 3), new Slicing("All levels", Integer.MAX_VALUE) };

	private final Slicing slicing;

	public SliceOperation(ActionSetView restructuring, HiviewEditorInt model, boolean expandPartitions, Object selection,
			Slicing slicing) {
		super(restructuring, model, expandPartitions, selection);
		this.slicing = slicing;
	}

	@Override
	protected void apply(HiViewObject node, int depth) {
		// With level 2, the root (depth 0) and its children (depth 1) open, while grandchildren
		// (depth 2) and everything below collapse. A node that cannot contain others stays closed
		// at any depth.
		boolean open = depth < this.slicing.level && node.canContain();
		node.setExpanded(open);
		if (open) {
			expandPartitionsOf(node);
		}
		for (HiViewObject child : node.getChildren()) {
			apply(child, depth + 1);
		}
	}
}
