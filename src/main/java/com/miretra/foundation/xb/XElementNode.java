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

	protected boolean isTracked() {
		return true;
	}
}
