/*
 * A named unit of work tied to a monitor, with an optional completion message that starts as null.
 * Questions about cancellation are answered by the monitor.
 */
package com.miretra.util.progress;

/**
 * A piece of work reported to a {@link ProgressMonitor}: begun, possibly advanced, then ended.
 * Its text is its name.
 */
public class Task {

	/**
	 * May be null; the task then reports itself as neither cancellable nor cancelled.
	 */
	private final ProgressMonitor monitor;
	private final String name;
	private String completionMessage;

	public Task(ProgressMonitor monitor, String name) {
		this.monitor = monitor;
		this.name = name;
	}

	public ProgressMonitor getMonitor() {
		return monitor;
	}

	public String getName() {
		return name;
	}

	/** A message to show when the task is done, or null. */
	public String getCompletionMessage() {
		return completionMessage;
	}

	public void setCompletionMessage(String completionMessage) {
		this.completionMessage = completionMessage;
	}

	public boolean isCancellable() {
		return monitor != null && monitor.isCancellable();
	}

	public boolean isCancelled() {
		return monitor != null && monitor.isCancelled();
	}

	@Override
	public String toString() {
		// The name doubles as the display text, so a task with a null name gives a null string
		// here.
		return name;
	}
}
