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
}
