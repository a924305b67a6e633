/*
 * Adds nothing to LayeringSystem: the diagrams element and the enforced-only flag go straight to
 * its constructor.
 */
package com.miretra.foundation.layering;

import org.jdom.Element;

/**
 * The layering system a view's diagrams are read from.
 */
public class LayeringSource extends LayeringSystem {

	public LayeringSource(Element diagrams, boolean onlyEnforced) {
		super(diagrams, onlyEnforced);
	}
}
