/*
 * Keeps a single transformation context, fixed at construction, and hands it back unchanged.
 */
package com.miretra.foundation.restructuring.actions;

/**
 * Holds the transformation context whose active set a report names.
 */
public class ActionSetHolder {

	private final TransformationContext context;

	public ActionSetHolder(TransformationContext context) {
		this.context = context;
	}

	public TransformationContext getContext() {
		return context;
	}
}
