/*
 * Marks a task with no known amount of work, described by its name.
 */
package com.miretra.util.progress;

/**
 * A task whose amount of work is not known in advance.
 */
public class IndeterminateTask extends Task {

	public IndeterminateTask(ProgressMonitor monitor, String name) {
		super(monitor, name);
	}

	public String getDescription() {
		// The description is the name the task was created with.
		return getName();
	}
}
