/*
 * Receives start and stop events for any task. Determinate tasks also produce a progress event for
 * each notified step.
 */
package com.miretra.util.progress;

/**
 * Told how tasks progress: indeterminate ones when they start and stop, determinate ones also at
 * each step.
 */
public interface ProgressListener {

	void indeterminateStarted(IndeterminateTask task);

	void indeterminateStopped(IndeterminateTask task);

	void determinateStarted(DeterminateTask task);

	void progressChanged(DeterminateTask task);

	void determinateStopped(DeterminateTask task);
}
