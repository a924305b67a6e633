/*
 * Groups two unrelated forwards: the busy flag goes to BusyState, and task dispatch goes to
 * SwingThreads.invoke together with its later flag.
 */
package com.miretra.widgets;

/**
 * Runs user-interface work: marks the application busy, and runs tasks on the event thread.
 */
public final class TaskRunner {

	private TaskRunner() {
	}

	/** Shows or clears the application-wide busy state. */
	public static void setBusy(boolean busy) {
		BusyState.setBusy(busy);
	}

	/** Runs the task on the event thread: queued when later, else now. */
	public static void invoke(Runnable task, boolean later) {
		SwingThreads.invoke(task, later);
	}
}
