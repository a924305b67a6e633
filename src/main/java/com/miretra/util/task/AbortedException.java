/*
 * Unchecked exception carrying only a message, thrown when a task gives up part way.
 */
package com.miretra.util.task;

/**
 * A task that gave up part way, e.g. because what it worked on went away.
 */
public class AbortedException extends RuntimeException {

	public AbortedException(String message) {
		super(message);
	}
}
