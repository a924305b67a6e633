/*
 * Holds child actions and drives them in order: bind stops at the first child that cannot be
 * bound, change executes the children in list order and undoes the earlier ones on a failure, and
 * undoChange undoes them newest first. toElement nests each child's element inside the composite's
 * own.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Several actions applied as one, all or none: when one fails, those before it are undone.
 */
public class CompositeAction extends RestructuringAction {

	protected final List<RestructuringAction> actions = new ArrayList<RestructuringAction>();

	public CompositeAction(String description, HiViewObject target) {
		super(description, target);
	}

	CompositeAction(String description, String targetName) {
		super(description, null, targetName);
	}

	public List<RestructuringAction> getActions() {
		return actions;
	}

	@Override
	protected String getType() {
		return "composite";
	}

	@Override
	public org.jdom2.Element toElement(boolean includePreconditions) {
		org.jdom2.Element e = super.toElement(includePreconditions);
		for (RestructuringAction a : actions)
			e.addContent(a.toElement(includePreconditions));
		return e;
	}

	@Override
	protected String bind(ImageRequest view) {
		for (RestructuringAction a : actions) {
			String error = a.bind(view);
			if (error != null)
				return error;
		}
		return null;
	}

	/** A composite applies through its parts, so it needs no target of its own. */
	@Override
	public String execute() {
		problem = change();
		applied = problem == null;
		lastApplied = applied;
		return problem;
	}

	@Override
	protected String change() {
		for (int i = 0; i < actions.size(); i++) {
			String error = actions.get(i).execute();
			if (error != null) {
				// With actions a, b and c where b fails, only a is undone; b's error is returned
				// and c never runs.
				for (int j = i - 1; j >= 0; j--)
					actions.get(j).undo();
				return error;
			}
		}
		return null;
	}

	@Override
	protected String undoChange() {
		for (int i = actions.size() - 1; i >= 0; i--) {
			String error = actions.get(i).undo();
			// Stops at the first child whose undo fails, leaving the children before it still
			// applied.
			if (error != null)
				return error;
		}
		return null;
	}
}
