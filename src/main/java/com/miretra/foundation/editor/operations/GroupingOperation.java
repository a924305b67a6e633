/*
 * Reshapes the hierarchy so that every group and the path to it are open. apply walks the tree
 * from a node, opening roots, groups, nodes with a group somewhere below them and, when asked,
 * containers whose label differs from their name; every other node is closed.
 */
package com.miretra.foundation.editor.operations;

import com.miretra.foundation.editor.HiviewEditorInt;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.restructuring.chart.ActionSetView;

/**
 * Shows the hierarchy by its groups: every group is opened (with the nodes above it); containers
 * that carry a label of their own stay open too when asked to, all other containers are closed.
 */
public class GroupingOperation extends HierarchyOperation {

	private final boolean withLabelledContainers;

	public GroupingOperation(ActionSetView restructuring, HiviewEditorInt model, boolean expandPartitions,
			Object selection, boolean withLabelledContainers) {
		super(restructuring, model, expandPartitions, selection);
		this.withLabelledContainers = withLabelledContainers;
	}

	@Override
	protected void apply(HiViewObject node, int depth) {
		// The null check comes before equals, so an unlabelled container stays closed instead of
		// failing; e.g. in root > pkg > grp, pkg opens because containsGroup finds grp.
		boolean open = node.isRoot() || node.isGroup() || (this.withLabelledContainers && node.isContainer()
				&& node.getLabel(false) != null && !node.getLabel(false).equals(node.getName()))
				|| containsGroup(node);
		node.setExpanded(open);
		// Partitions are expanded only for nodes that end up open.
		if (open) {
			expandPartitionsOf(node);
		}
		// Children are visited even below a closed node, so their earlier open states are reset as
		// well.
		for (HiViewObject child : node.getChildren()) {
			apply(child, depth + 1);
		}
	}

	private static boolean containsGroup(HiViewObject node) {
		for (HiViewObject child : node.getChildren()) {
			// The depth-first search stops at the first group found; a node is searched again for
			// every ancestor that calls this.
			if (child.isGroup() || containsGroup(child)) {
				return true;
			}
		}
		return false;
	}
}
