/*
 * Builds a layering system straight from a JDOM diagrams element and the onlyEnforced flag, adding
 * nothing of its own.
 */
package com.miretra.foundation.layering;

import org.jdom.Element;

/**
 * The layering system a project defines (its architecture diagrams), as published.
 */
public class LayeringDefinition extends LayeringSystem {

	public LayeringDefinition(Element diagrams, boolean onlyEnforced) {
		super(diagrams, onlyEnforced);
	}
}
