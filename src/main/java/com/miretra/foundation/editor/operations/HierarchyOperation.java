/*
 * Base for editor commands that reset which nodes of the shown hierarchy are expanded. A subclass
 * supplies apply. execute finds the root through the editor model's hierarchy context and hands it
 * to apply at depth 0. isApplicable and getError share that root check, so a subclass that
 * tightens isApplicable also changes when getError returns its text.
 */
package com.miretra.foundation.editor.operations;

import com.miretra.foundation.editor.HiviewEditorInt;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.restructuring.chart.ActionSetView;

/**
 * An operation on the expansion of the hierarchy an editor shows, run through the restructuring
 * view it belongs to. It applies when the editor shows a hierarchy with a root.
 */
public abstract class HierarchyOperation extends Operation {

	protected final ActionSetView restructuring;
	protected final HiviewEditorInt model;
	protected final boolean expandPartitions;
	protected final Object selection;

	protected HierarchyOperation(ActionSetView restructuring, HiviewEditorInt model, boolean expandPartitions,
			Object selection) {
		this.restructuring = restructuring;
		this.model = model;
		this.expandPartitions = expandPartitions;
		this.selection = selection;
	}

	/**
	 * Walks model, hierarchy and context and returns null as soon as any link is missing, so
	 * callers need to test only the result.
	 */
	protected final HiViewObject root() {
		if (this.model == null || this.model.getHierarchy() == null || this.model.getHierarchy().context == null) {
			return null;
		}
		return this.model.getHierarchy().context.root;
	}

	public boolean isApplicable() {
		return root() != null;
	}

	@Override
	public String getError() {
		return isApplicable() ? null : "No hierarchy to work on";
	}

	@Override
	public String execute() {
		// This step tests the root itself rather than isApplicable; it returns null on success and
		// the error text otherwise.
		HiViewObject root = root();
		if (root == null) {
			return getError();
		}
		apply(root, 0);
		return null;
	}

	/**
	 * Sets the expansion of the node at the given depth and of the nodes below it.
	 */
	protected abstract void apply(HiViewObject node, int depth);

	/**
	 * Expands the partitions (groups) directly inside the node, when asked to.
	 */
	protected final void expandPartitionsOf(HiViewObject node) {
		// Only the direct children are touched, and they are only opened, never collapsed.
		if (this.expandPartitions) {
			for (HiViewObject child : node.getChildren()) {
				if (child.isGroup()) {
					child.setExpanded(true);
				}
			}
		}
	}
}
