/*
 * Runnable base whose final run() calls runGuarded() and logs any Exception at SEVERE, under the
 * subclass's class name, instead of letting it escape.
 */
package com.miretra.util.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Runnable whose work ({@link #runGuarded()}) may fail without ending the thread that runs it
 * (e.g. the event thread): a failure is logged.
 */
public abstract class GuardedRunnable implements Runnable {

	protected abstract void runGuarded() throws Exception;

	@Override
	public final void run() {
		try {
			runGuarded();
		} catch (Exception e) {
			// Only Exceptions are caught; an Error still ends the thread.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unexpected error", e);
		}
	}
}
