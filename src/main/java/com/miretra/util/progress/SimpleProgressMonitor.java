/*
 * A ProgressMonitor that adds nothing; its only constructor passes title, cancellable and
 * determinate straight to the superclass.
 */
package com.miretra.util.progress;

/**
 * A plain {@link ProgressMonitor} for work that no one watches but may still be cancelled.
 */
public class SimpleProgressMonitor extends ProgressMonitor {

	public SimpleProgressMonitor(String title, boolean cancellable, boolean determinate) {
		super(title, cancellable, determinate);
	}
}
