/*
 * For each runner event the ProgressJob form always runs first; then, for a Job, the event is
 * sorted into exactly one of the started, finished, failed or stopped forms.
 */
package com.miretra.util.jobs;

import com.miretra.util.progress.ProgressJob;

/**
 * Told when jobs start and finish. The job runner calls {@link #jobStarted(ProgressJob)} and
 * {@link #jobFinished(ProgressJob, boolean)}; these hand on to the other forms, so a listener
 * overrides the events it wants in the form it prefers and ignores the rest.
 */
public interface JobListener {

	default void jobStarted(ProgressJob job) {
		onJobStarted(job);
		if (job instanceof Job)
			jobStarted((Job) job);
	}

	default void jobFinished(ProgressJob job, boolean succeeded) {
		onJobFinished(job, succeeded);
		if (job instanceof Job) {
			// A job that did not succeed counts as failed only when it has a recorded failure and
			// was not cancelled; a cancelled job, or one with no failure recorded, is reported as
			// stopped.
			if (succeeded)
				jobFinished((Job) job);
			else if (job.getFailure() != null && !job.isCancelled())
				jobFailed((Job) job, job.getFailure());
			else
				jobStopped((Job) job);
		}
	}

	default void onJobStarted(ProgressJob job) {
		// not of interest by default
	}

	default void onJobFinished(ProgressJob job, boolean succeeded) {
		// not of interest by default
	}

	default void jobStarted(Job job) {
		// not of interest by default
	}

	/**
	 * Neither routing method above calls this; it is delivered only by direct calls.
	 */
	default void jobMessage(Job job, String message) {
		// not of interest by default
	}

	default void jobFinished(Job job) {
		// not of interest by default
	}

	default void jobStopped(Job job) {
		// not of interest by default
	}

	default void jobFailed(Job job, Throwable error) {
		// not of interest by default
	}
}
