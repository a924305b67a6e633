/*
 * Like LayeringSource, a LayeringSystem built from a diagrams element and an enforced-only flag,
 * with no behaviour of its own.
 */
package com.miretra.foundation.layering;

import org.jdom.Element;

/**
 * The layering system that the headless checks load from a repository's diagrams.
 */
public class LayeringSystemCalculator extends LayeringSystem {

	public LayeringSystemCalculator(Element diagrams, boolean onlyEnforced) {
		super(diagrams, onlyEnforced);
	}
}
