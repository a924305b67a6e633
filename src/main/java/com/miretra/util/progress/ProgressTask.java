/*
 * A DeterminateTask with a size. The two-argument form passes size 0 to the other constructor,
 * which hands the size to the superclass.
 */
package com.miretra.util.progress;

/**
 * A stage of a job, of known size or (without a size) not.
 */
public class ProgressTask extends DeterminateTask {

	public ProgressTask(ProgressMonitor monitor, String name) {
		this(monitor, name, 0);
	}

	public ProgressTask(ProgressMonitor monitor, String name, int size) {
		super(monitor, name, size);
	}
}
