/*
 * A checked exception that holds only a message and no cause.
 */
package com.miretra.util.jobs;

/**
 * The job was cancelled before it finished.
 */
public class JobCancelledException extends Exception {

	public JobCancelledException(String message) {
		super(message);
	}
}
