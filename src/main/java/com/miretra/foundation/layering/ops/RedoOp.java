/*
 * An edit that calls the model's redo. It applies only when the diagram is a Model that can redo,
 * and it reports itself as not to be fixed up.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.Model;

/**
 * Redoes the last undone edit of a diagram.
 */
public class RedoOp extends LayeringEdit {

	private final Model model;

	public RedoOp(LayeringModel model) {
		// A diagram that is not a Model is stored as null, which makes canApply false and
		// applyChanges a no-op.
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
	 * Redoing is not itself recorded as an edit.
	 */
	@Override
	public boolean shouldFixUp() {
		return false;
	}

	@Override
	public boolean canApply() {
		// Defers to the model's own redo availability.
		return model != null && model.canRedo();
	}

	@Override
	public Model getModel() {
		return model;
	}

	@Override
	public void applyChanges() {
		if (model != null) model.redo();
	}
}
