/*
 * Resets one structure's exposure. Each direct child subtree is collapsed through ExposeOperation,
 * then the root itself is marked expanded so its first level stays visible.
 */
package com.miretra.foundation.actions.exposure;

import com.miretra.foundation.editor.operations.ExposeOperation;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Takes a structure back to its top level before new nodes are exposed: everything below the
 * root is closed.
 */
public class ExposureReset {

	private final HiViewObject structure;

	public ExposureReset(HiViewObject structure) {
		this.structure = structure;
	}

	public void apply() {
		for (HiViewObject child : this.structure.getChildren()) {
			ExposeOperation.collapseAll(child);
		}
		this.structure.setExpanded(true);
	}
}
