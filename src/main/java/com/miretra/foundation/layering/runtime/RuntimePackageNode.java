package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.PackageNode;

/**
 * A package structure laid over a model at run time (an overlay), whose elements map the model's
 * items by their patterns.
 */
public class RuntimePackageNode extends PackageNode {

	public RuntimePackageNode(LayeringSystem system) {
		super(system);
	}
}
