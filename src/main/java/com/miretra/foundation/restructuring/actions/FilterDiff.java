/*
 * Hides a view item, or with recursive the item and its visible descendants, and records each
 * object it hid so undo shows exactly those again. change hides depth first, children before their
 * parent, and undoChange walks the record backwards, so the parent shows first. The record is
 * cleared on each change and after undo, so it only holds the latest application.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hides an item from the view, and with recursive also every item below it. Undo shows them again.
 */
public class FilterDiff extends RestructuringAction {

	protected boolean recursive;
	/**
	 * Objects hidden by the latest change, in hiding order, so undo unhides only these and not
	 * items that other actions hid.
	 */
	private final List<HiViewObject> hidden = new ArrayList<HiViewObject>();

	public FilterDiff(HiViewObject target, boolean recursive) {
		super("Hide " + target.getQualifiedName(), target);
		this.recursive = recursive;
	}

	FilterDiff(String description, String targetName, boolean recursive) {
		super(description, null, targetName);
		this.recursive = recursive;
	}

	@Override
	protected String getType() {
		return recursive ? "hide-all" : "hide";
	}

	@Override
	protected String change() {
		// A target that is already hidden fails the action, so applyTo records a problem and
		// nothing is added to hidden.
		if (!target.isVisible())
			return target.getQualifiedName() + " is already hidden";
		hidden.clear();
		hide(target);
		return null;
	}

	private void hide(HiViewObject o) {
		// Children that are already hidden are skipped together with their subtrees, so an item
		// hidden earlier is neither recorded nor shown again by undo.
		if (recursive)
			for (Object child : o.getChildren())
				if (((HiViewObject) child).isVisible())
					hide((HiViewObject) child);
		o.setHidden(true);
		hidden.add(o);
	}

	@Override
	protected String undoChange() {
		for (int i = hidden.size() - 1; i >= 0; i--)
			hidden.get(i).setHidden(false);
		hidden.clear();
		return null;
	}
}
