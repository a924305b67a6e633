/*
 * Daemon Thread whose run() goes down execute, perform and doTask. A subclass overriding none of
 * them gets an UnsupportedOperationException naming its class.
 */
package com.miretra.util.threads;

/**
 * A unit of work on its own thread ({@link #start()}), or run wherever a Runnable goes (e.g. on
 * the event thread). Subclasses put the work in one of execute, perform or doTask: each one,
 * unless overridden, hands on to the next.
 */
public abstract class Task extends Thread {

	public Task() {
		// Set in the constructor because Thread allows it only before start.
		setDaemon(true);
	}

	@Override
	public void run() {
		execute();
	}

	protected void execute() {
		perform();
	}

	protected void perform() {
		doTask();
	}

	protected void doTask() {
		throw new UnsupportedOperationException(getClass().getName() + " defines no work");
	}
}
