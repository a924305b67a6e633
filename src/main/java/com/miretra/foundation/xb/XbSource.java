/*
 * Contract for a model source: build makes an XbSettings model or updates the given one, reporting
 * progress to a ProgressJob.
 */
package com.miretra.foundation.xb;

import com.miretra.util.progress.ProgressJob;

/**
 * Something that builds a model of its own, and can build it again.
 */
public interface XbSource {

	/**
	 * Builds the model, or brings the given one up to date.
	 */
	XbSettings build(XbSettings data, ProgressJob job);

	String getDescription();

	boolean isIncremental();
}
