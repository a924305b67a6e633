/*
 * Holds the monitor given at construction and hands it out. FilterProgress declares no methods, so
 * nothing else is relayed here.
 */
package com.miretra.util.common;

import com.miretra.util.filter.FilterProgress;
import com.miretra.util.progress.ProgressMonitor;

/**
 * Passes a build's filtering progress on to a progress monitor.
 */
public class ProgressAdapter implements FilterProgress {

	private final ProgressMonitor monitor;

	public ProgressAdapter(ProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public ProgressMonitor getMonitor() {
		return monitor;
	}
}
