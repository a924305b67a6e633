/*
 * Listener whose defaults route each event that Task.run reports to a simpler hook. Every hook
 * does nothing, so an implementation overrides only what it needs.
 */
package com.miretra.util.tasks;

/**
 * Told what becomes of a {@link Task}. A task reports through taskStarted, taskMessage,
 * taskFinished, taskFailed and taskAborted, which hand on to onStart, onMessage, onSuccess,
 * onFailure (onPrepare comes before the start), so a listener overrides the events it wants in
 * the form it prefers and ignores the rest.
 */
public interface TaskListener {

	/**
	 * Called by Task.run just before taskStarted, and only when the task has a listener.
	 */
	default void onPrepare(Task task) {
		// not of interest by default
	}

	default void taskStarted(Task task) {
		onStart(task);
	}

	default void onStart(Task task) {
		// not of interest by default
	}

	default void taskMessage(Task task, String message) {
		onMessage(task, message);
	}

	default void onMessage(Task task, String message) {
		// not of interest by default
	}

	default void taskFinished(Task task) {
		onSuccess(task);
	}

	default void onSuccess(Task task) {
		// not of interest by default
	}

	default void taskFailed(Task task, Throwable error) {
		onFailure(task, error);
	}

	default void onFailure(Task task, Throwable error) {
		// not of interest by default
	}

	/**
	 * Has no simpler hook, so an abort is seen only by overriding this method.
	 */
	default void taskAborted(Task task) {
		// not of interest by default
	}
}
