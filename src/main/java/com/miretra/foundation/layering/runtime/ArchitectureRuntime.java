/*
 * Container holding exactly one runtime layering, built at construction from the given diagram
 * under the container's layout settings.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayoutSettings;

/**
 * The runtime of one architecture diagram: a container holding a runtime copy of the diagram's
 * layers, cells and overrides, laid out under the given settings (the language pack's), on which
 * a published snapshot's dependencies are checked.
 */
public class ArchitectureRuntime extends CellContainer {

	public ArchitectureRuntime(LayeringModel diagram, LayoutSettings settings) {
		super(settings);
		// The layering is built and added in the constructor, so the container is complete once
		// constructed.
		addLayering(buildLayering(diagram));
	}
}
