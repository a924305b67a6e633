/*
 * Accepts only the three visibility constants of Cell, compared with equals, and sets the value on
 * the element once the base checks pass.
 */
package com.miretra.foundation.layering.operations;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayerElement;

/**
 * Sets who may depend on an element: "public", "protected" or "private".
 */
public class SetVisibilityOperation extends ElementOperation {

	private final String visibility;

	public SetVisibilityOperation(LayerElement element, String visibility) {
		super(element);
		this.visibility = visibility;
	}

	@Override
	public String getError() {
		String error = super.getError();
		// Any other value, null included, gives an error that names it. The match is exact, so a
		// string that differs from a constant only in case is refused.
		if (error == null && !Cell.VISIBILITY_PUBLIC.equals(visibility) && !Cell.VISIBILITY_PROTECTED.equals(visibility)
				&& !Cell.VISIBILITY_PRIVATE.equals(visibility))
			error = "Invalid visibility '" + visibility + "'";
		return error;
	}

	@Override
	protected void apply() {
		element.setVisibility(visibility);
	}
}
