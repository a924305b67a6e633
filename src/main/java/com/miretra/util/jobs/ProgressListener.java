/*
 * A pair of callbacks: one as a job starts and one as it ends, the latter with a boolean about
 * that ending.
 */
package com.miretra.util.jobs;

import com.miretra.util.progress.ProgressJob;

/**
 * Told when a job starts and when it finishes (or is cancelled).
 */
public interface ProgressListener {

	void jobStarting(ProgressJob job);

	void jobFinished(ProgressJob job, boolean cancelled);
}
