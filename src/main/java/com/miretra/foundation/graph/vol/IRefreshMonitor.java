/*
 * Callback through which a refresh reports its progress and checks whether the user cancelled it.
 */
package com.miretra.foundation.graph.vol;

/**
 * Reports the progress of a refresh and whether the user cancelled it.
 */
public interface IRefreshMonitor {

	/** Starts showing progress over the given amount of work. */
	void show(int numWork);

	void setProgress(int done);

	boolean isCanceled();

	void close();
}
