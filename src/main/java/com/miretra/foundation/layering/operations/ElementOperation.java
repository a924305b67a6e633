/*
 * Runs a change on one element in a fixed order: check for an error, make the change through the
 * subclass, then fire a structure-changed event for the element's package and layer list. The
 * package is found through the element's layer and that layer's group, and it is null when either
 * link is missing.
 */
package com.miretra.foundation.layering.operations;

import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.foundation.layering.runtime.LayeringEvents;

/**
 * Base of the operations that change one element of a package.
 */
abstract class ElementOperation extends Operation {

	protected final LayerElement element;

	protected ElementOperation(LayerElement element) {
		this.element = element;
	}

	@Override
	public String getError() {
		if (element == null) return "No element to change";
		if (element.isLocked()) return "The package is locked";
		return null;
	}

	@Override
	public PackageNode getPackage() {
		Layer l = element != null ? element.getLayer() : null;
		return l != null && l.getGroup() != null ? l.getGroup().getPackage() : null;
	}

	@Override
	public String execute() {
		// An error returns at once, so apply never runs on a null or locked element and no event
		// is fired.
		String error = getError();
		if (error != null) return error;
		apply();
		LayeringEvents.fireStructureChanged(getPackage(), element.getLayerList(), null);
		return null;
	}

	/**
	 * Makes the change; called only when there is no error.
	 */
	protected abstract void apply();
}
