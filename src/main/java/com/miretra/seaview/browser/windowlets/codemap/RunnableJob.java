/*
 * Wraps a runnable as a progress job with a fixed title, so any code can be queued like a job.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.util.progress.ProgressJob;

/**
 * A job whose work is a plain runnable, so that a piece of code can wait its turn in a
 * {@link JobQueue} behind the jobs queued before it.
 */
public class RunnableJob extends ProgressJob {

	private final Runnable work;

	public RunnableJob(Runnable work) {
		super("Updating...", false, false);
		this.work = work;
	}

	@Override
	protected Object doJob() {
		work.run();
		// The job has no result, so callers always get null.
		return null;
	}
}
