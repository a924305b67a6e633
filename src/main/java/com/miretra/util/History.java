/*
 * A bounded list of entries with a cursor, used for back and forward navigation. current is -1
 * when the list is empty and otherwise indexes the current entry. add cuts everything after the
 * cursor before appending, then drops the oldest entry once capacity is exceeded.
 */
package com.miretra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A bounded back/forward history. Adding an entry drops the entries ahead of the current one; when
 * full, the oldest entry goes.
 */
public class History {

	private final int capacity;
	private final List<Object> entries = new ArrayList<>();
	private int current = -1;

	public History(int capacity) {
		this.capacity = capacity;
	}

	public void add(Object entry) {
		// After going back from C to B in A, B, C, adding D gives A, B, D.
		while (entries.size() > current + 1)
			entries.remove(entries.size() - 1);
		entries.add(entry);
		// With capacity 3 and entries A, B, C, adding D drops A, and the cursor ends on D at index
		// 2.
		if (entries.size() > capacity)
			entries.remove(0);
		current = entries.size() - 1;
	}

	/** The current entry, or null when empty. */
	public Object current() {
		return current >= 0 ? entries.get(current) : null;
	}

	public boolean canGoBack() {
		return current > 0;
	}

	public boolean canGoForward() {
		return current < entries.size() - 1;
	}

	/** Steps back and returns the entry there. */
	public Object back() {
		if (!canGoBack())
			throw new IllegalStateException("No earlier entry");
		return entries.get(--current);
	}

	public Object forward() {
		if (!canGoForward())
			throw new IllegalStateException("No later entry");
		return entries.get(++current);
	}

	public void clear() {
		entries.clear();
		current = -1;
	}
}
