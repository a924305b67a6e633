/*
 * Wraps one PublishSnapshotJob that is made in the constructor. getContext exposes the job's
 * request for the caller to fill, each setter passes its value straight to the job, and publish
 * runs it. Because there is only one job, settings pile up across calls and all of them must be
 * made before publish. Calling publish a second time reuses the same job.
 */
package com.miretra.seaview.pages.publish;

import com.miretra.seaview.application.SeaviewApplication;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.seaview.publish.PublishSnapshotJob;

import java.util.Date;

/**
 * Publishes a snapshot of a project into a repository project without a window (the headless
 * "publish" operation): the request ({@link #getContext()}) takes the project, the repository and
 * what to publish besides the snapshot; the setters take the repository project's name, label,
 * date and key. A {@link PublishSnapshotJob} does the work.
 */
public class SnapshotPublisher {

	private final PublishSnapshotJob job;

	public SnapshotPublisher(SeaviewApplication application) {
		// The job exists from construction, so every setter can store its value on it right away.
		this.job = new PublishSnapshotJob(application, null, true);
	}

	/** The publish request to fill in. */
	public ViewContext getContext() {
		return job.getRequest();
	}

	/** Publishes the architecture diagrams of the request too. */
	public void setPublishDiagrams(boolean publishDiagrams) {
		job.setPublishArchitecture(publishDiagrams);
	}

	/** Publishes the actions of the request too. */
	public void setPublishActions(boolean publishActions) {
		job.setPublishActions(publishActions);
	}

	/** The repository project (made when there is none). */
	public void setProjectName(String projectName) {
		job.setDepotName(projectName);
	}

	public void setLabel(String label) {
		job.setLabel(label);
	}

	public void setDate(Date date) {
		job.setDate(date);
	}

	/** The key of a password-protected web repository; none keeps the one of the user's options. */
	public void setRpKey(String key) {
		// A null key leaves the job's current key untouched rather than clearing it.
		if (key != null)
			job.setRemotePublishKey(key);
	}

	/** Whether a web repository that refuses the key may ask the user for one. */
	public void setInteractive(boolean interactive) {
		// The flag is passed unchanged to setSkipRemoteCheck.
		job.setSkipRemoteCheck(interactive);
	}

	/** Goes through the run without publishing anything. */
	public void setSkip(boolean skip) {
		job.setSkipPublish(skip);
	}

	/** Replaces a snapshot with the same label instead of refusing. */
	public void setOverwrite(boolean overwrite) {
		job.setOverwriteSnapshot(overwrite);
	}

	/** Whether the snapshot itself is published (else only the diagrams and actions asked for). */
	public void setAutoPublish(boolean autoPublish) {
		job.setPublishSnapshot(autoPublish);
	}

	/** Publishes; a failure of the job is thrown. Returns the snapshot made, if any. */
	public Object publish() throws Exception {
		// runNow finishes before the failure is read. The result is returned only when there was
		// no failure, and it may be null.
		job.runNow();
		Throwable failure = job.getFailure();
		if (failure instanceof Exception)
			throw (Exception) failure;
		if (failure != null)
			throw new RuntimeException(failure);
		return job.getResult();
	}
}
