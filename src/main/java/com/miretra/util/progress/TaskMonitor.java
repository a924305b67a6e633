/*
 * A ProgressMonitor meant for display, which can also report the program version read from the
 * package manifest.
 */
package com.miretra.util.progress;

/**
 * A {@link ProgressMonitor} meant to be shown to the user, e.g. by a progress bar and a cancel
 * button that listen to it.
 */
public class TaskMonitor extends ProgressMonitor {

	public TaskMonitor(boolean cancellable) {
		// Used without a title and always determinate; only cancellability is chosen.
		this(null, cancellable, true);
	}

	public TaskMonitor(String title, boolean cancellable, boolean determinate) {
		super(title, cancellable, determinate);
	}

	/**
	 * The version of the program whose tasks are monitored, as its jar manifest names it; null when
	 * it runs from loose classes.
	 */
	public String getVersion() {
		return TaskMonitor.class.getPackage().getImplementationVersion();
	}
}
