/*
 * An ArchitectureRuntime for one diagram and its layout settings, adding no behaviour to what the
 * superclass constructor builds.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayoutSettings;

/**
 * The runtime of one diagram of the structure spec (the physical layering), built as an
 * {@link ArchitectureRuntime} is.
 */
public class SpecificationRuntime extends ArchitectureRuntime {

	public SpecificationRuntime(LayeringModel diagram, LayoutSettings settings) {
		super(diagram, settings);
	}
}
