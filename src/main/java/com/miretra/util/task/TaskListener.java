/*
 * Listener with two layers of defaults. The job callbacks narrow a Job to a Task and forward to
 * the task callbacks, and some of those forward again to simpler hooks. Every chain ends in a
 * method that does nothing, so an implementation overrides only the events it needs.
 */
package com.miretra.util.task;

import com.miretra.util.jobs.Job;
import com.miretra.util.jobs.JobListener;

/**
 * Told what becomes of a {@link Task}. A task reports through taskStarted, taskProgress,
 * taskFinished, taskCancelled and taskFailed; taskProgress hands on to taskMessage, taskFinished
 * to taskCompleted and taskCancelled to taskStopped, so a listener overrides the events it wants
 * in the form it prefers and ignores the rest. As a {@link JobListener} it hears the same events
 * of a task reported as a job.
 */
public interface TaskListener extends JobListener {

	@Override
	default void jobStarted(Job job) {
		// Jobs that are not Tasks are ignored by all the job callbacks.
		if (job instanceof Task)
			taskStarted((Task) job);
	}

	@Override
	default void jobMessage(Job job, String message) {
		if (job instanceof Task)
			taskProgress((Task) job, message);
	}

	@Override
	default void jobFinished(Job job) {
		if (job instanceof Task)
			taskFinished((Task) job);
	}

	@Override
	default void jobStopped(Job job) {
		if (job instanceof Task)
			taskCancelled((Task) job);
	}

	@Override
	default void jobFailed(Job job, Throwable error) {
		if (job instanceof Task)
			taskFailed((Task) job, error);
	}

	default void taskStarted(Task task) {
		// not of interest by default
	}

	/**
	 * Overriding taskProgress bypasses taskMessage, so override one or the other; the same holds
	 * for taskFinished and taskCompleted, and for taskCancelled and taskStopped.
	 */
	default void taskProgress(Task task, String message) {
		taskMessage(task, message);
	}

	default void taskMessage(Task task, String message) {
		// not of interest by default
	}

	default void taskFinished(Task task) {
		taskCompleted(task);
	}

	default void taskCompleted(Task task) {
		// not of interest by default
	}

	default void taskCancelled(Task task) {
		taskStopped(task);
	}

	default void taskStopped(Task task) {
		// not of interest by default
	}

	default void taskFailed(Task task, Throwable error) {
		// not of interest by default
	}
}
