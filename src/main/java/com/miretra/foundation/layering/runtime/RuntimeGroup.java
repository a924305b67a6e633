/*
 * A LockableLink between two layout cells, built exactly as its superclass builds one.
 */
package com.miretra.foundation.layering.runtime;

/**
 * A link made against the direction of the layering: it groups the dependencies that run from a
 * lower cell up to a higher one.
 */
public class RuntimeGroup extends LockableLink {

	public RuntimeGroup(LayoutCell from, LayoutCell to) {
		super(from, to);
	}
}
