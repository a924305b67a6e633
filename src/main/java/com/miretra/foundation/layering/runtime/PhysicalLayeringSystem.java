/*
 * Layering system that stands for a project's intended package structure. loadSpec replaces all
 * its diagrams with those read from a spec element, first taking the package separator from the
 * spec when it gives one.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.LayoutSettings;

/**
 * The physical layering system of a project: its structure spec, whose diagrams lay the intended
 * package structure over the model and are checked against the model's dependencies.
 */
public class PhysicalLayeringSystem extends LayeringSystem {

	public PhysicalLayeringSystem(LayoutSettings settings) {
		super(settings);
	}

	/**
	 * Replaces the diagrams with those of a spec (a <code>grid-set</code> element), taking its
	 * package separator when it names one.
	 */
	public void loadSpec(org.jdom2.Element spec) {
		// Existing diagrams are cleared before reading, so the spec replaces them rather than
		// adding to them.
		clearModels(false);
		String sep = spec.getAttributeValue("sep");
		// Only a one-character value is taken; otherwise the current separator is kept.
		if (sep != null && sep.length() == 1) setSeparator(sep.charAt(0));
		read(spec);
	}
}
