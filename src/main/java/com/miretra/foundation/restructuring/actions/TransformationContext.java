/*
 * Wraps an OperationHistoryCollection and hands out new TransformationSet wrappers for its current
 * list and for its first shared list. Each call builds a new wrapper, so measures set on one
 * returned set are not seen through the next call.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.foundation.restructuring.history.OperationHistoryCollection;

/**
 * The transformation sets of a project: its action lists, the active (current) one and the shared
 * one.
 */
public class TransformationContext {

	private final OperationHistoryCollection<?> lists;

	public TransformationContext(OperationHistoryCollection<?> lists) {
		this.lists = lists;
	}

	/** The current list, or null. */
	public TransformationSet getActiveSet() {
		return lists.getCurrent() != null ? new TransformationSet(lists.getCurrent()) : null;
	}

	/** The shared list, or null when none is shared. */
	public TransformationSet getSharedSet() {
		// Scans in index order and returns the first shared list; any later shared lists are
		// ignored.
		for (int i = 0; i < lists.size(); i++)
			if (lists.get(i).isShared())
				return new TransformationSet(lists.get(i));
		return null;
	}

	/** The set the transformations made now are recorded in: the current one, or null. */
	public TransformationSet getTransformationRules() {
		return getActiveSet();
	}

	/** True when the current list is the shared one. */
	public boolean isShared() {
		OperationHistory current = lists.getCurrent();
		// A null current list gives false.
		return current != null && current.isShared();
	}
}
