/*
 * Opens the hierarchy's groups down to a chosen nesting, counting depth by the groups passed
 * rather than by tree levels. apply walks every node. A group reached while fewer than kind groups
 * lie above it is opened together with all its ancestors, and the walk goes on inside it one group
 * deeper. Nothing is ever collapsed, so any earlier expansion stays.
 */
package com.miretra.foundation.editor.operations;

import com.miretra.foundation.editor.HiviewEditorInt;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.restructuring.chart.ActionSetView;

/**
 * Shows the partitions (groups) of the hierarchy: the groups down to the depth the kind of
 * partitioning gives are opened, with the nodes above them.
 */
public class PartitionOperation extends HierarchyOperation {

	/**
	 * A kind of partitioning: its name and the depth of the groups it opens.
	 */
	public static final class Partitioning {
		public final String name;
		public final int kind;

		Partitioning(String name, int kind) {
			this.name = name;
			this.kind = kind;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	/** The partitionings offered, by index. */
	public static final Partitioning[] partitionings = { new Partitioning("None", 0),
			new Partitioning("Top-level partitions", 1), new Partitioning("Nested partitions", 2),
			new Partitioning("All partitions", Integer.MAX_VALUE) };

	private final int kind;

	public PartitionOperation(ActionSetView restructuring, HiviewEditorInt model, boolean expandPartitions,
			Object selection, int kind) {
		super(restructuring, model, expandPartitions, selection);
		this.kind = kind;
	}

	@Override
	public boolean isApplicable() {
		// A kind of 0, as in the "None" entry, makes the operation not applicable, so getError
		// returns its text.
		return this.kind > 0 && super.isApplicable();
	}

	@Override
	protected void apply(HiViewObject node, int depth) {
		for (HiViewObject child : node.getChildren()) {
			// Example with kind 1: the first group on each path is met at depth 0 and opened.
			// Groups inside it are met at depth 1 and fail this test, though the walk still goes
			// through them at that depth.
			if (child.isGroup() && depth < this.kind) {
				// The chain up to the root is opened as well, so the opened group is reachable in
				// the view.
				for (HiViewObject p = child.getParent(); p != null; p = p.getParent()) {
					p.setExpanded(true);
				}
				child.setExpanded(true);
				expandPartitionsOf(child);
				apply(child, depth + 1);
			} else {
				apply(child, depth);
			}
		}
	}
}
