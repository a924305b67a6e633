/*
 * Runs a publish job synchronously while the GUI is marked busy, then turns the outcome the job
 * recorded into either its result or an exception for the caller.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.publish.PublishSnapshotJob;
import com.miretra.util.errors.AbortedException;
import com.miretra.util.progress.CancelledException;
import com.miretra.widgets.GuiUtils;

/**
 * Runs a filled-in publish job to its end on the calling thread. A cancelled job ends in an
 * {@link AbortedException}; any other failure of the job is thrown on to the caller.
 */
public class SnapshotPublisher {

	public Object publish(PublishSnapshotJob job) throws Exception {
		GuiUtils.setBusy(true);
		try {
			job.runNow();
		} finally {
			// Cleared in finally, so a job that throws out of runNow still leaves the GUI no
			// longer busy.
			GuiUtils.setBusy(false);
		}
		Throwable failure = job.getFailure();
		// Cancellation is checked first, so a cancelled job reports an abort even when its stored
		// failure is some other exception.
		if (failure instanceof CancelledException || job.isCancelled())
			throw new AbortedException("Publish cancelled");
		if (failure instanceof Exception)
			throw (Exception) failure;
		// A failure that is not an Exception, such as an Error, is wrapped so it can leave through
		// the method's throws clause.
		if (failure != null)
			throw new RuntimeException(failure);
		return job.getResult();
	}
}
