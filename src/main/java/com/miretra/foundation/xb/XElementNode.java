/*
 * An XNode for a code element that answers annotation and top-level questions. By default it is
 * not marked, it keeps whole names as its roots, and it is tracked.
 */
package com.miretra.foundation.xb;

/**
 * An {@link XNode} for an element of code, carrying annotation bits; a tracked element is one a
 * rebuild follows from its source file.
 */
public abstract class XElementNode extends XNode {

	/**
	 * True when any bit of the mask is among the element's annotations.
	 */
	public abstract boolean hasAnnotation(int mask);

	/**
	 * Whether the build flagged the element.
	 */
	public boolean isMarked() {
		return false;
	}

	/**
	 * True for an element standing at the top of its hierarchy (a module, a top-level class).
	 */
	public abstract boolean isTopLevel();

	/**
	 * The part of a name this element counts as its root; the whole name unless the element splits it.
	 */
	public String getRootName(String name) {
		// Example: by default getRootName("a.b.C") returns "a.b.C" unchanged.
		return name;
	}

	protected boolean isTracked() {
		return true;
	}
}
