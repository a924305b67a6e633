/*
 * Tracks the running tasks of one operation and tells two kinds of listeners about them. begin
 * adds a task and notifies, step advances a determinate task, and end removes it and notifies. The
 * many other names just forward to these three. The running list is guarded by the monitor's lock.
 * Listeners are called outside it, from the calling thread. Cancelling only sets a volatile flag;
 * the work must poll isCancelled or call a check method to stop.
 */
package com.miretra.util.progress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the tasks of an operation: each task is begun, advanced step by step and ended, and
 * the registered listeners are told. A cancellable monitor can be cancelled; the work then sees
 * {@link #isCancelled()} or gets a {@link CancelledException} from {@link #checkCancelled()}.
 * The several names of begin, step and end are the forms the callers use.
 */
public class ProgressMonitor {

	private final String title;
	private final boolean cancellable;
	private final boolean determinate;
	/**
	 * Volatile, so a cancel from another thread is seen by the working thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Guarded by this monitor's lock; read only through the copy in getRunningTasks.
	 */
	private final List<Task> running = new ArrayList<>();
	/**
	 * Copy-on-write, so listeners can be added while events are being sent without disturbing the
	 * loop.
	 */
	private final List<TaskStateListener> taskListeners = new CopyOnWriteArrayList<>();
	private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();

	public ProgressMonitor(String title, boolean cancellable, boolean determinate) {
		this.title = title;
		this.cancellable = cancellable;
		this.determinate = determinate;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	/** True when the tasks' counts are to be shown, not just that work goes on. */
	public boolean isDeterminate() {
		return determinate;
	}

	public void addTaskListener(TaskStateListener l) {
		taskListeners.add(l);
	}

	public void addProgressListener(ProgressListener l) {
		progressListeners.add(l);
	}

	/** Registers an adapter for both kinds of events. */
	public void addListener(ProgressAdapter adapter) {
		addTaskListener(adapter);
		addProgressListener(adapter);
	}

	/** Asks the work to stop; has no effect when the monitor is not cancellable. */
	public void cancel() {
		// A non-cancellable monitor ignores cancel, so its checks never throw.
		if (cancellable)
			cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isCanceled() {
		return cancelled;
	}

	/** A CancelledException when the work was cancelled. */
	public void checkCancelled() {
		if (cancelled)
			throw new CancelledException();
	}

	public void checkCanceled() {
		// Same flag as checkCancelled, but throws the OperationCanceledException subclass.
		if (cancelled)
			throw new OperationCanceledException();
	}

	/** The tasks begun and not yet ended, innermost last. */
	public synchronized List<Task> getRunningTasks() {
		// A copy, so callers can iterate without holding the lock.
		return new ArrayList<>(running);
	}

	/** Same as {@link #begin(Task)}. */
	public void addTask(Task task) {
		begin(task);
	}

	/** Same as {@link #end(Task)}. */
	public void removeTask(Task task) {
		end(task);
	}

	public void begin(Task task) {
		// A null task is ignored, with no event.
		if (task == null)
			return;
		// The lock covers only the list, so listener code never runs while holding it.
		synchronized (this) {
			running.add(task);
		}
		for (TaskStateListener l : taskListeners)
			l.taskStarted(task);
		// DeterminateTask extends IndeterminateTask, so it is tested first and gets only
		// determinateStarted.
		for (ProgressListener l : progressListeners) {
			if (task instanceof DeterminateTask)
				l.determinateStarted((DeterminateTask) task);
			else if (task instanceof IndeterminateTask)
				l.indeterminateStarted((IndeterminateTask) task);
		}
	}

	/** Advances a determinate task by one step. */
	public void step(Task task, boolean notify) {
		// Tasks that are not determinate are ignored. With notify false the count still moves, and
		// listeners hear of it at a later notified step.
		if (task instanceof DeterminateTask) {
			((DeterminateTask) task).increment();
			if (notify)
				for (ProgressListener l : progressListeners)
					l.progressChanged((DeterminateTask) task);
		}
	}

	public void end(Task task) {
		if (task == null)
			return;
		synchronized (this) {
			// Removes one occurrence. Ending a task that was never begun still notifies listeners.
			running.remove(task);
		}
		// On ending, progress listeners are told before task listeners, the reverse of the order
		// in begin.
		for (ProgressListener l : progressListeners) {
			if (task instanceof DeterminateTask)
				l.determinateStopped((DeterminateTask) task);
			else if (task instanceof IndeterminateTask)
				l.indeterminateStopped((IndeterminateTask) task);
		}
		for (TaskStateListener l : taskListeners)
			l.taskEnded(task, !cancelled);
	}

	/**
	 * This and the methods below are alternative names for begin, step and end.
	 */
	public void start(Task task) {
		begin(task);
	}

	public void startTask(Task task) {
		begin(task);
	}

	public void beginTask(Task task) {
		begin(task);
	}

	public void beginStep(Task task) {
		begin(task);
	}

	public void beginStage(Task task) {
		begin(task);
	}

	public void startProgress(Task task) {
		begin(task);
	}

	public void advance(Task task, boolean notify) {
		step(task, notify);
	}

	public void finish(Task task) {
		end(task);
	}

	public void endTask(Task task) {
		end(task);
	}

	public void endStep(Task task) {
		end(task);
	}

	public void endStage(Task task) {
		end(task);
	}

	public void endProgress(Task task) {
		end(task);
	}

	@Override
	public String toString() {
		return title;
	}
}
