/*
 * Adds a message list to ProgressJob, guarded by the job's own monitor so a worker can post while
 * another thread reads.
 */
package com.miretra.util.jobs;

import java.util.ArrayList;
import java.util.List;

import com.miretra.util.progress.ProgressJob;

/**
 * A background job that can post messages about what it is doing.
 */
public abstract class Job extends ProgressJob {

	private final List<TaskMessage> messages = new ArrayList<>();

	public Job(String name, boolean cancellable, boolean determinate) {
		super(name, cancellable, determinate);
	}

	public synchronized void addMessage(TaskMessage message) {
		messages.add(message);
	}

	/** Withdraws a message once what it tells of is done. */
	public synchronized void removeMessage(TaskMessage message) {
		// Removes the first equal entry; TaskMessage keeps Object's equals, so only the very
		// instance that was posted matches.
		messages.remove(message);
	}

	/** The messages posted so far, oldest first. */
	public synchronized List<TaskMessage> getMessages() {
		// A copy, so callers can iterate it while the job goes on adding and removing messages.
		return new ArrayList<>(messages);
	}
}
