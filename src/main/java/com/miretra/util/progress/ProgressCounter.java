package com.miretra.util.progress;

/**
 * A stage of a job that counts the items it has handled out of a total.
 */
public class ProgressCounter extends ProgressTask {

	/**
	 * Hands the total to ProgressTask as that class's third constructor argument.
	 */
	public ProgressCounter(ProgressMonitor monitor, String name, int total) {
		super(monitor, name, total);
	}
}
