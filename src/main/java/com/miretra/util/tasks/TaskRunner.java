/*
 * Queues tasks on one daemon thread named TaskRunner, so they run strictly one after another in
 * the order submitted.
 */
package com.miretra.util.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs submitted tasks one after another on a single background daemon thread.
 */
public class TaskRunner {

	/**
	 * A daemon thread, so pending tasks do not keep the JVM alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "TaskRunner");
		t.setDaemon(true);
		return t;
	});

	public void submit(Task task) {
		executor.execute(task);
	}
}
