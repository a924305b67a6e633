/*
 * Resets a hierarchy to its top level by collapsing every node, the root included, and then
 * opening only the root again.
 */
package com.miretra.foundation.editor.operations;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;

/**
 * Brings a hierarchy back to its top level: everything is collapsed but the root, so that the
 * top-level nodes show and nodes exposed afterwards stand alone.
 */
public class ExposeAllOperation {

	private final Hierarchy hierarchy;

	public ExposeAllOperation(Hierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}

	public void run() {
		// A hierarchy without a context or root is left alone.
		HiViewObject root = this.hierarchy.context != null ? this.hierarchy.context.root : null;
		if (root != null) {
			// Order matters: collapseAll also closes the root, so setExpanded(true) must come
			// after it or the top level would stay hidden.
			ExposeOperation.collapseAll(root);
			root.setExpanded(true);
		}
	}
}
