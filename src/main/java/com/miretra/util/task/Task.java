/*
 * Job subclass that wraps the inherited Job.runNow() with events sent to two lists: its own
 * TaskListeners and plain JobListeners. Both lists hear a start before the work. Afterwards the
 * failure recorded by Job and the cancel flag decide which end event is sent. setMessage stores
 * the current text and forwards it to both lists.
 */
package com.miretra.util.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.miretra.util.jobs.Job;
import com.miretra.util.jobs.JobListener;
import com.miretra.util.progress.CancelledException;

/**
 * A job run by a {@link TaskRunner} (or directly through {@link #run()}), telling its
 * {@link TaskListener}s and {@link JobListener}s when it starts, what it is doing, and how it ends.
 */
public abstract class Task extends Job {

	/**
	 * Copy-on-write lists, so runNow and setMessage loop over a snapshot. A listener may be added
	 * or removed from another thread, or from inside an event, without breaking the loop.
	 */
	private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();
	private final List<JobListener> jobListeners = new CopyOnWriteArrayList<>();
	private volatile boolean terminated;
	private volatile String message;

	public Task() {
		this("Task", true, false);
	}

	public Task(String name, boolean cancellable, boolean determinate) {
		super(name, cancellable, determinate);
	}

	/** A cancellable task whose events go to the given listener. */
	public Task(TaskListener listener) {
		this("Task", true, false);
		listeners.add(listener);
	}

	/** A cancellable task whose events also go to the given job listener. */
	public Task(JobListener listener) {
		this("Task", true, false);
		jobListeners.add(listener);
	}

	/** Runs the task on a new daemon thread. */
	public void start() {
		Thread t = new Thread(this, getName());
		t.setDaemon(true);
		t.start();
	}

	public void addListener(TaskListener l) {
		listeners.add(l);
	}

	public void removeListener(TaskListener l) {
		listeners.remove(l);
	}

	/** Reports what the task is doing now. */
	public void setMessage(String message) {
		this.message = message;
		for (TaskListener l : listeners)
			l.taskProgress(this, message);
		for (JobListener l : jobListeners)
			l.jobMessage(this, message);
	}

	public String getMessage() {
		return message;
	}

	/** True once the task has stopped early, by cancellation or failure. */
	public boolean isTerminated() {
		return terminated;
	}

	/** Does the work, telling the listeners as it starts and how it ends. */
	@Override
	public void runNow() {
		for (TaskListener l : listeners)
			l.taskStarted(this);
		for (JobListener l : jobListeners)
			l.jobStarted(this);
		super.runNow();
		Throwable failure = getFailure();
		// Set before the end events, so listeners already see it. It is true on any failure,
		// including a CancelledException, and on a cancel without a failure.
		terminated = failure != null || isCancelled();
		for (TaskListener l : listeners) {
			// A CancelledException counts as a cancel, not a failure. For example, no failure with
			// isCancelled true gives taskCancelled, and an IOException gives taskFailed.
			if (failure instanceof CancelledException || (failure == null && isCancelled()))
				l.taskCancelled(this);
			else if (failure != null)
				l.taskFailed(this, failure);
			else
				l.taskFinished(this);
		}
		// Job listeners get only a success flag, !terminated, so a cancelled run reports false
		// just as a failed one does.
		for (JobListener l : jobListeners)
			l.jobFinished(this, !terminated);
	}
}
