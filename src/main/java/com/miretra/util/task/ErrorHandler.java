/*
 * Contract for task failure handlers: each gives a priority for ordering and its own threshold,
 * and receives the TaskFailure.
 */
package com.miretra.util.task;

/**
 * Deals with a kind of task failure (e.g. running out of memory). Handlers with a higher priority
 * are asked first; the threshold is the handler's own trigger level.
 */
public interface ErrorHandler {

	double getThreshold();

	int getPriority();

	void handle(TaskFailure failure);
}
