/*
 * Holds one flag telling whether a model container has unsaved changes. Subclasses give its
 * starting value and callers set it afterwards.
 */
package com.miretra.util.model;

/**
 * Base of the model containers (repositories...), which record whether they hold unsaved changes.
 */
public abstract class ModelBase {

	private boolean changed;

	protected ModelBase(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
