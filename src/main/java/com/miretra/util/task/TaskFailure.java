/*
 * Immutable pair of a failed task and the throwable that ended it, handed to ErrorHandler.handle.
 */
package com.miretra.util.task;

/**
 * A task and the error that ended it.
 */
public class TaskFailure {

	private final Task task;
	private final Throwable error;

	public TaskFailure(Task task, Throwable error) {
		this.task = task;
		this.error = error;
	}

	public Task getTask() {
		return task;
	}

	public Throwable getError() {
		return error;
	}
}
