package com.miretra.foundation.dependency;

/**
 * Something that carries measured values for a view node.
 */
public interface Measurable {

	/** The view node measured. */
	ViewNode getNode();
}
