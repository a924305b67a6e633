/*
 * Callbacks for when a Task starts and when it ends; the end call also says whether the task
 * succeeded.
 */
package com.miretra.util.progress;

/**
 * Told when a task begins and ends.
 */
public interface TaskStateListener {

	void taskStarted(Task task);

	void taskEnded(Task task, boolean success);
}
