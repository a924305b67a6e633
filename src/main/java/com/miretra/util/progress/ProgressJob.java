/*
 * Runs one unit of work as its own progress monitor. The work is found through a chain of methods:
 * execute calls perform, and so on down to doJob. Overriding any link replaces the rest of the
 * chain below it. runNow records the result or the exception and then sets done, so callers poll
 * isDone before reading getResult or getFailure.
 */
package com.miretra.util.progress;

/**
 * A job that reports its own progress: it is the monitor of its tasks, and {@link #run()} does
 * its work once, keeping the result or the failure. Subclasses put the work in one of the work
 * methods (execute, perform, compute, doWork, doInBackground, doJob): each one, unless
 * overridden, hands on to the next.
 */
public abstract class ProgressJob extends ProgressMonitor implements Runnable {

	/**
	 * Volatile, so another thread polling isDone sees the job finish.
	 */
	private volatile boolean done;
	private Object result;
	private Throwable failure;

	public ProgressJob(String name, boolean cancellable, boolean determinate) {
		super(name, cancellable, determinate);
	}

	public String getName() {
		return getTitle();
	}

	/** Does the work here and now, through {@link #runNow()}. */
	@Override
	public void run() {
		runNow();
	}

	/**
	 * Does the work, unless it was cancelled before it started. Job runners call this rather than
	 * {@link #run()}, which a job may override to hand itself to a runner.
	 */
	public void runNow() {
		try {
			// If cancelled before starting, nothing runs, result and failure stay null, and done
			// still becomes true.
			if (!isCancelled())
				result = execute();
		} catch (CancelledException e) {
			failure = e;
		} catch (Exception e) {
			// Exceptions are kept, not rethrown. Errors pass to the caller, but the finally block
			// still marks the job done.
			failure = e;
		} finally {
			done = true;
		}
	}

	protected Object execute() throws Exception {
		return perform();
	}

	protected Object perform() throws Exception {
		return compute();
	}

	protected Object compute() throws Exception {
		return doWork();
	}

	protected Object doWork() throws Exception {
		return doInBackground();
	}

	protected Object doInBackground() throws Exception {
		return doJob();
	}

	protected Object doJob() throws Exception {
		// Reached only when no work method is overridden. The exception ends up as the failure.
		throw new UnsupportedOperationException(getClass().getName() + " defines no work");
	}

	public boolean isDone() {
		return done;
	}

	public Object getResult() {
		return result;
	}

	/** What stopped the work, or null. */
	public Throwable getFailure() {
		return failure;
	}
}
