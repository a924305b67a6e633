/*
 * Starts each task on its own daemon thread and remembers only the latest, so cancel() reaches
 * that one alone while earlier tasks keep running.
 */
package com.miretra.util.task;

/**
 * Runs one task at a time on a background thread. Starting a task cancels nothing by itself;
 * {@link #cancel()} asks the current one to stop.
 */
public class TaskRunner {

	private Task current;

	/** Runs the task on a new daemon thread. */
	public synchronized void start(Task task) {
		current = task;
		Thread t = new Thread(task, task.getName());
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Same as start: nothing is queued.
	 */
	public void submit(Task task) {
		start(task);
	}

	/** Asks the task last started to stop. */
	public synchronized void cancel() {
		if (current != null)
			current.cancel();
	}
}
