/*
 * Edit that undoes the last recorded change of a design diagram; it works only when the diagram is
 * a Model, and it is not recorded itself.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.Model;

/**
 * Undoes the last recorded edit of a diagram.
 */
public class UndoOp extends LayeringEdit {

	private final Model model;

	public UndoOp(LayeringModel model) {
		// Any other diagram leaves model null, so canApply is false and applyChanges does nothing.
		this.model = model instanceof Model ? (Model) model : null;
	}

	@Override
	public boolean isCreating() {
		return true;
	}

	@Override
	public boolean isReversible() {
		return true;
	}

	/**
	 * Undoing is not itself recorded as an edit.
	 */
	@Override
	public boolean shouldFixUp() {
		return false;
	}

	@Override
	public boolean canApply() {
		return model != null && model.canUndo();
	}

	@Override
	public Model getModel() {
		return model;
	}

	@Override
	public void applyChanges() {
		// The change is made by model.flush(); canApply has already checked canUndo.
		if (model != null) model.flush();
	}
}
