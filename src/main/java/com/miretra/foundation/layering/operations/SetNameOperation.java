/*
 * Refuses a null or blank name after the base checks, then sets the trimmed name, so '  Core '
 * becomes 'Core'.
 */
package com.miretra.foundation.layering.operations;

import com.miretra.foundation.layering.LayerElement;

/**
 * Renames an element.
 */
public class SetNameOperation extends ElementOperation {

	private final String name;

	public SetNameOperation(LayerElement element, String name) {
		super(element);
		this.name = name;
	}

	@Override
	public String getError() {
		String error = super.getError();
		if (error == null && (name == null || name.trim().length() == 0)) error = "Invalid name";
		return error;
	}

	@Override
	protected void apply() {
		// The stored name still has its spaces, so it is trimmed here; getError has already ruled
		// out null.
		element.setName(name.trim());
	}
}
