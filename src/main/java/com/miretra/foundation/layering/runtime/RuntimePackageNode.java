/*
 * A Model built on a LayeringSystem with nothing added; RuntimeModel extends it to map items onto
 * its cells.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;

/**
 * A package structure laid over a model at run time (an overlay), whose elements map the model's
 * items by their patterns: the diagram a layering runtime loads ({@link RuntimeModel}).
 */
public class RuntimePackageNode extends Model {

	public RuntimePackageNode(LayeringSystem system) {
		super(system);
	}
}
