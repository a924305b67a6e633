/*
 * Base for cancellable or determinate progress jobs that refresh a model or its views.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.util.progress.ProgressJob;

/**
 * A job that refreshes the model shown (or its views); when one ends, the summary is rebuilt
 * from the refreshed view.
 */
public abstract class RefreshJob extends ProgressJob {

	/**
	 * Passes the name and the cancellable and determinate flags straight to ProgressJob.
	 */
	protected RefreshJob(String name, boolean cancellable, boolean determinate) {
		super(name, cancellable, determinate);
	}
}
