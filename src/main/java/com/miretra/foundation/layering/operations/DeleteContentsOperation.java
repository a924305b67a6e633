/*
 * Empties an element through the element-operation steps. The base checks run first, then an
 * element with no children is refused, and only after that are its children removed.
 */
package com.miretra.foundation.layering.operations;

import com.miretra.foundation.layering.LayerElement;

/**
 * Deletes everything nested in an element, keeping the element itself.
 */
public class DeleteContentsOperation extends ElementOperation {

	public DeleteContentsOperation(LayerElement element) {
		super(element);
	}

	@Override
	public String getError() {
		String error = super.getError();
		if (error == null && !element.hasChildren()) error = "The element holds nothing";
		return error;
	}

	@Override
	protected void apply() {
		element.removeChildren();
	}
}
