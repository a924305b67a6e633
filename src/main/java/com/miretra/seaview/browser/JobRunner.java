/*
 * Wraps a ProgressJob's synchronous run with start and finish notices and turns its recorded
 * failure back into a thrown one.
 */
package com.miretra.seaview.browser;

import com.miretra.util.jobs.JobListener;
import com.miretra.util.progress.ProgressJob;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the long jobs of a browser window (view builds, layering updates) on the calling thread,
 * telling the job listeners when each starts and finishes. A job that fails throws its error on to
 * the caller after the listeners have heard of it.
 */
public class JobRunner {

	/**
	 * Copy-on-write, so a listener may add listeners while being told without breaking the loop;
	 * additions are checked for duplicates.
	 */
	private final List<JobListener> listeners = new CopyOnWriteArrayList<JobListener>();

	public void addJobListener(JobListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	/** Same as {@link #addJobListener(JobListener)}. */
	public void addListener(JobListener l) {
		addJobListener(l);
	}

	/** Runs the job now and returns its result. */
	public Object run(ProgressJob job) throws Exception {
		for (JobListener l : listeners)
			l.jobStarted(job);
		job.runNow();
		// A cancelled job counts as not ok even without a failure, yet its result is still
		// returned below.
		boolean ok = job.getFailure() == null && !job.isCancelled();
		for (JobListener l : listeners)
			l.jobFinished(job, ok);
		Throwable failure = job.getFailure();
		// Thrown only after every listener has been told the job finished.
		if (failure instanceof Exception)
			throw (Exception) failure;
		if (failure instanceof Error)
			throw (Error) failure;
		return job.getResult();
	}

	/** Same as {@link #run(ProgressJob)}. */
	public Object runJob(ProgressJob job) throws Exception {
		return run(job);
	}
}
