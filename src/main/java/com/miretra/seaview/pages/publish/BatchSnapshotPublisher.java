/*
 * Collects the settings for one snapshot publish and then runs a PublishSnapshotJob that is
 * configured from them. publish copies every setting into the job, runs it, and rethrows its
 * failure, so the setters must be called before publish.
 */
package com.miretra.seaview.pages.publish;

import com.miretra.seaview.application.SeaviewApplication;
import com.miretra.seaview.browser.LanguagePackHolder;
import com.miretra.seaview.TargetRepository;
import com.miretra.seaview.ProjectToPublish;
import com.miretra.seaview.publish.PublishSnapshotJob;

import java.util.Date;

/**
 * The batch publisher's job: publishes a snapshot of a project into a repository project with a
 * {@link PublishSnapshotJob}. The request ({@link #getRequest()}) takes the language pack, the project and
 * the repository; the setters take the repository project's name, the label, date and key.
 */
public class BatchSnapshotPublisher {

	private final SeaviewApplication application;
	private LanguagePackHolder languagePack;
	private ProjectToPublish project;
	private TargetRepository repository;
	private String depotName;
	private String label;
	private Date date;
	private String remotePublishKey;
	/**
	 * Defaults to true. Its value is passed to the job's setSkipRemoteCheck.
	 */
	private boolean askForKey = true;
	private boolean pseudoPublish;
	private boolean overwrite;

	public BatchSnapshotPublisher(SeaviewApplication application) {
		this.application = application;
	}

	/** The request to fill in: this publisher. */
	public BatchSnapshotPublisher getRequest() {
		return this;
	}

	public void setLanguagePack(LanguagePackHolder languagePack) {
		this.languagePack = languagePack;
	}

	public void setProject(ProjectToPublish project) {
		this.project = project;
	}

	public void setRepository(TargetRepository repository) {
		this.repository = repository;
	}

	/** The name of the repository project (made when there is none). */
	public void setDepotName(String depotName) {
		this.depotName = depotName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setRemotePublishKey(String remotePublishKey) {
		this.remotePublishKey = remotePublishKey;
	}

	/** Whether a web repository that refuses the key may ask the user for one (a batch run cannot). */
	public void setAskForKey(boolean askForKey) {
		this.askForKey = askForKey;
	}

	/** Goes through the run without publishing anything. */
	public void setPseudoPublish(boolean pseudoPublish) {
		this.pseudoPublish = pseudoPublish;
	}

	/** Replaces a snapshot with the same label instead of refusing. */
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/** Publishes; a failure of the job is thrown. */
	public void publish() throws Exception {
		if (project == null || repository == null)
			throw new IllegalStateException("Project and repository must be set before publishing");
		PublishSnapshotJob job = new PublishSnapshotJob(application, null, true);
		// Without a pack of its own, the application's language pack is used.
		job.getRequest().setLanguagePack(languagePack != null ? languagePack.getLanguagePack() : application.getLanguagePack());
		job.getRequest().setProject(project.project);
		job.getRequest().setRepository(repository.getRepository());
		job.setDepotName(depotName);
		job.setLabel(label);
		job.setDate(date);
		// The key is set only when one was given; otherwise the job's own value stays as it is.
		if (remotePublishKey != null)
			job.setRemotePublishKey(remotePublishKey);
		job.setSkipRemoteCheck(askForKey);
		job.setSkipPublish(pseudoPublish);
		job.setOverwriteSnapshot(overwrite);
		// The failure is read right after runNow returns.
		job.runNow();
		if (job.getFailure() instanceof Exception)
			throw (Exception) job.getFailure();
		// A failure that is not an Exception, such as an Error, is wrapped in a RuntimeException.
		if (job.getFailure() != null)
			throw new RuntimeException(job.getFailure());
	}
}
