/*
 * Shows one hidden item and fails when it is already visible; unlike a recursive hide it touches
 * only the target, and undo hides just that item again.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Shows a hidden item again. Undo hides it.
 */
public class UnfilterDiff extends RestructuringAction {

	public UnfilterDiff(HiViewObject target) {
		super("Unhide " + target.getQualifiedName(), target);
	}

	UnfilterDiff(String description, String targetName) {
		super(description, null, targetName);
	}

	@Override
	protected String getType() {
		return "unhide";
	}

	@Override
	protected String change() {
		if (target.isVisible())
			return target.getQualifiedName() + " is not hidden";
		target.setHidden(false);
		return null;
	}

	@Override
	protected String undoChange() {
		// Undo always hides the target and returns no error.
		target.setHidden(true);
		return null;
	}
}
