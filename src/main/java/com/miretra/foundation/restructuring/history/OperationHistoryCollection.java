/*
 * Keeps an ordered list of histories and a current one, which is set by the first add and becomes
 * null only when the last current history is removed. select and setCurrent accept only members.
 * setCurrent also reports whether the switch invalidates views built from the old list. setShared
 * unshares every history before sharing one.
 */
package com.miretra.foundation.restructuring.history;

import java.util.ArrayList;
import java.util.List;

/**
 * The action lists (histories) of a project, one of them current. With sharing enabled, at most
 * one list is shared: sharing one unshares the others.
 */
public class OperationHistoryCollection<H extends OperationHistory> {

	private final List<H> histories = new ArrayList<H>();
	private H current;
	private boolean sharingEnabled = true;

	public int size() {
		return histories.size();
	}

	public H get(int i) {
		return histories.get(i);
	}

	public H getCurrent() {
		return current;
	}

	/** Adds a history; the first one added becomes current. */
	public H add(H history) {
		histories.add(history);
		if (current == null)
			current = history;
		return history;
	}

	public H create(String name) {
		return add(newHistory(name));
	}

	/** A new, empty history of the kind this collection holds. */
	@SuppressWarnings("unchecked")
	protected H newHistory(String name) {
		// The cast is unchecked: a plain OperationHistory is created whatever H is.
		return (H) new OperationHistory(name);
	}

	/** Makes the history current; returns true when it already was. */
	public boolean select(H history) {
		if (!histories.contains(history))
			throw new IllegalArgumentException("Not in this collection: " + history);
		boolean same = history == current;
		current = history;
		return same;
	}

	/**
	 * Makes the history current; returns true when the views must be rebuilt for it, that is when
	 * another history was current and held operations that are no longer to be replayed.
	 */
	public boolean setCurrent(H history) {
		H previous = current;
		select(history);
		// Example: with A current and holding operations, setCurrent(B) returns true. Re-selecting
		// A, or switching away from an empty list, returns false.
		return previous != null && previous != history && previous.hasOperations();
	}

	/** Removes the history; when it was current, the first remaining one becomes current. */
	public void remove(H history) {
		histories.remove(history);
		if (history == current)
			current = histories.isEmpty() ? null : histories.get(0);
	}

	public boolean isSharingEnabled() {
		return sharingEnabled;
	}

	public void setSharingEnabled(boolean sharingEnabled) {
		this.sharingEnabled = sharingEnabled;
	}

	public void setShared(H history, boolean shared) {
		if (shared)
			for (H h : histories)
				h.setShared(false);
		history.setShared(shared);
	}
}
