/*
 * Serializes jobs onto one worker thread owned by a single-thread executor. add returns at once,
 * so the caller never waits for the job or learns how it went.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.JobRunner;
import com.miretra.util.progress.ProgressJob;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the jobs added to it one after another, in the order added, on one background thread,
 * each through the window's job runner (so its listeners, e.g. the status bar, hear of it). A job
 * that fails is logged and the next one still runs.
 */
public class JobQueue {

	private final JobRunner runner;
	private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "job-queue");
		// The thread is a daemon, so jobs still queued do not keep the JVM from exiting.
		t.setDaemon(true);
		return t;
	});

	public JobQueue(JobRunner runner) {
		this.runner = runner;
	}

	/** Queues the job behind the ones added before it. */
	public void add(final ProgressJob job) {
		thread.execute(() -> {
			try {
				runner.run(job);
			} catch (Exception e) {
				HeadwayLogger.warning("[JobQueue] " + job.getName() + " failed: " + e);
			}
		});
	}
}
