/*
 * Runnable with an optional listener and three volatile flags: aborted, done and started. run()
 * announces preparation and start, then does the work through a chain of overridable steps ending
 * in buildDialog. It then sets done and reports an abort, a success or a failure. With no
 * listener, a RuntimeException is rethrown after done is set.
 */
package com.miretra.util.tasks;

/**
 * A unit of work, run directly as a Runnable (e.g. posted to the event thread) or on a
 * background thread with {@link #start()}. The listener, if any, hears how it goes. Subclasses put
 * the work in one of execute, doRun, perform, doWork, render, loadGraph or buildDialog: each
 * one, unless overridden, hands on to the next.
 */
public abstract class Task implements Runnable {

	private final TaskListener listener;
	private volatile boolean done;
	private volatile boolean aborted;
	private volatile boolean started;

	public Task() {
		this(null);
	}

	public Task(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener != null) {
			listener.onPrepare(this);
			listener.taskStarted(this);
		}
		try {
			// Abort is checked once, before the work. An abort during the work only changes the
			// final report to taskAborted instead of taskFinished.
			if (!aborted)
				execute();
			done = true;
			if (listener != null) {
				if (aborted)
					listener.taskAborted(this);
				else
					listener.taskFinished(this);
			}
		} catch (RuntimeException e) {
			// Set before the rethrow, so isDone and isAlive are right even when the exception
			// escapes.
			done = true;
			if (listener == null)
				throw e;
			listener.taskFailed(this, e);
		}
	}

	/** Runs the task on a new daemon thread. */
	public void start() {
		// started is set only here, so isAlive() is never true for a task run directly as a
		// Runnable.
		started = true;
		Thread t = new Thread(this, getClass().getSimpleName());
		t.setDaemon(true);
		t.start();
	}

	/** Asks the task to stop; work not yet begun is skipped. */
	public void abort() {
		aborted = true;
	}

	public boolean isAborted() {
		return aborted;
	}

	/** Same as {@link #abort()}. */
	public void cancel() {
		abort();
	}

	/** Same as {@link #isAborted()}. */
	public boolean isCancelled() {
		return aborted;
	}

	/** True once the work has ended, however it ended. */
	public boolean isDone() {
		return done;
	}

	/** True while a task started on its own thread has not ended yet. */
	public boolean isAlive() {
		return started && !done;
	}

	/** Reports what the task is doing now. */
	protected void message(String text) {
		if (listener != null)
			listener.taskMessage(this, text);
	}

	protected void execute() {
		doRun();
	}

	protected void doRun() {
		perform();
	}

	protected void perform() {
		doWork();
	}

	protected void doWork() {
		render();
	}

	protected void render() {
		loadGraph();
	}

	protected void loadGraph() {
		buildDialog();
	}

	/**
	 * Reached only when a subclass overrode none of the chain, which gives a taskFailed report, or
	 * the exception thrown out of run when there is no listener.
	 */
	protected void buildDialog() {
		throw new UnsupportedOperationException(getClass().getName() + " defines no work");
	}
}
