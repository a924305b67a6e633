package com.miretra.foundation.xb;

import com.miretra.util.progress.ProgressMonitor;

/**
 * Where a model comes from: loads (or reloads) it.
 */
public interface ModelSource {

	/**
	 * Whether the model may be used without the restrictions of the licence.
	 */
	boolean isUnrestricted();

	/**
	 * Loads the model; the previous model, when given, may be reused.
	 */
	Model load(Model previous, ProgressMonitor monitor);

	/**
	 * Whether the source's models are subject to licensing at all.
	 */
	boolean supportsLicensing();

	/**
	 * Whether the models are demonstration ones.
	 */
	boolean isDemo();
}
