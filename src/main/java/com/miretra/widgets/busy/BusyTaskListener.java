package com.miretra.widgets.busy;

import com.miretra.util.jobs.Job;
import com.miretra.util.jobs.JobListener;

/**
 * Shows a busy panel and the task message when the task is running and hides
 * it when the task finishes.
 * 
 */

public class BusyTaskListener extends BusyMessagePanel implements JobListener {

	private final JobListener delegate;

	private String message = null;

	/**
	 * Each job event updates the panel first and is then forwarded to the delegate. The delegate
	 * must be non-null.
	 */
	public BusyTaskListener(JobListener delegate) {

		this.delegate = delegate;

	}

	public void jobStarted(Job task) {

		setMessage(message);
		setBusy(true);
		delegate.jobStarted(task);

	}

	public void jobMessage(Job task, String msg) {

		setMessage(msg);
		delegate.jobMessage(task, msg);

	}

	public void jobStopped(Job task) {

		// Stopped, finished and failed jobs all hide the panel.
		setBusy(false);
		delegate.jobStopped(task);

	}

	public void jobFinished(Job task) {

		setBusy(false);
		delegate.jobFinished(task);

	}

	public void jobFailed(Job task, Throwable e) {

		setBusy(false);
		delegate.jobFailed(task, e);

	}

}
