/*
 * Contract for building a model with progress reporting. The default overload accepts any earlier
 * settings but passes them on only when they are a ModelData, and passes null otherwise.
 */
package com.miretra.foundation.xb;

import com.miretra.util.progress.ProgressMonitor;

/**
 * Builds a model from the settings of a project.
 */
public interface ModelBuilder {

	boolean isEnabled();

	boolean isDisabled();

	/**
	 * Whether compiler-made items are left out of the model.
	 */
	boolean isCompilerFiltered();

	/**
	 * Whether the builder can bring a model up to date rather than build it anew.
	 */
	default boolean supportsIncremental() {
		// A builder is non-incremental unless it overrides this.
		return false;
	}

	/**
	 * Builds the model; the previous one, when given, may be reused.
	 */
	ModelData buildModel(ModelData previous, ProgressMonitor monitor);

	/**
	 * Builds the model from whatever model there was before; only a model this kind of builder
	 * made can be reused.
	 */
	default ModelData buildModel(XbSettings previous, ProgressMonitor monitor) {
		return buildModel(previous instanceof ModelData ? (ModelData) previous : null, monitor);
	}
}
