/*
 * Actions are applied by two routes. perform, reached through RefactoringAction.applyTo during set
 * replay, first rebinds target by name in the given view and then calls change. execute, used by
 * the editor, runs change on the target already held. undo calls undoChange only for an applied
 * action and clears applied when it succeeds.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ImageRequest;

/**
 * A refactoring action on the items of a view: it works on its target object, found by its
 * qualified name when the action was read back from XML. Undo reverses it.
 */
public abstract class RestructuringAction extends RefactoringAction {

	protected HiViewObject target;

	protected RestructuringAction(String description, HiViewObject target) {
		// The target's qualified name is kept so the action can be rebound in another view after
		// it is read back.
		super(description, null, target != null ? target.getQualifiedName() : null);
		this.target = target;
	}

	protected RestructuringAction(String description, String sourceName, String targetName) {
		super(description, sourceName, targetName);
	}

	/** Changes the model; returns an error, or null. */
	protected abstract String change();

	/** Reverses change(); returns an error, or null. */
	protected abstract String undoChange();

	/** Binds the items named by this action in the view; returns an error when one is gone. */
	protected String bind(ImageRequest view) {
		// With no name the current target is kept; with a name, a miss sets target to null and the
		// action fails.
		if (targetName != null)
			target = view.find(targetName);
		return target == null ? "Cannot find " + targetName + ", so cannot apply \"" + description + "\"" : null;
	}

	@Override
	protected String perform(ImageRequest view) {
		String error = bind(view);
		return error != null ? error : change();
	}

	/** Applies the action to the live model, as the editor does. */
	public String execute() {
		// This route skips the active and applyEnabled checks that applyTo makes.
		problem = target == null ? "Nothing to apply \"" + description + "\" to" : change();
		applied = problem == null;
		lastApplied = applied;
		return problem;
	}

	/** Reverses an applied action. */
	public String undo() {
		// Stops a second undo, and the undo of an action that failed.
		if (!applied)
			return "Not applied: " + description;
		String error = undoChange();
		// On failure applied stays true, so the undo can be tried again.
		if (error == null)
			applied = false;
		return error;
	}

	public HiViewObject getTarget() {
		return target;
	}

	public boolean isEnabled() {
		return applyEnabled;
	}

	/** False once the action failed to apply. */
	public boolean isValid() {
		return problem == null;
	}

	/** Why the action failed to apply, or null. */
	public String getProblem() {
		return problem;
	}
}
