/*
 * Takes the layer set's root once, at construction. On execute it collapses every child subtree,
 * then marks the root expanded so that its children stay shown.
 */
package com.miretra.foundation.operations.view;

import com.miretra.foundation.editor.operations.ExposeOperation;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.LayerSet;

/**
 * Collapses a view to its top level: everything below the root is closed.
 */
public class CollapseAll {

	private final HiViewObject root;

	public CollapseAll(LayerSet layers) {
		this.root = layers.getRoot();
	}

	public void execute() {
		for (HiViewObject child : this.root.getChildren()) {
			ExposeOperation.collapseAll(child);
		}
		this.root.setExpanded(true);
	}
}
