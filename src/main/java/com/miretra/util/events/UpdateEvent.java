/*
 * Adds to the source a saving flag that is fixed at construction and read by listeners through
 * isSaving.
 */
package com.miretra.util.events;

import java.util.EventObject;

/**
 * Tells that a model was updated, and whether the update came from saving it.
 */
public class UpdateEvent extends EventObject {

	private final boolean saving;

	public UpdateEvent(Object source, boolean saving) {
		super(source);
		this.saving = saving;
	}

	public boolean isSaving() {
		return saving;
	}
}
