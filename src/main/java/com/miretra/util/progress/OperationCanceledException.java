/*
 * A subclass of CancelledException, so a handler for CancelledException catches both.
 */
package com.miretra.util.progress;

/**
 * Thrown from {@link ProgressMonitor#checkCanceled()} when the operation was cancelled.
 */
public class OperationCanceledException extends CancelledException {

	public OperationCanceledException() {
		super("Operation cancelled");
	}
}
