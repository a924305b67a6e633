/*
 * A stateless HiSelection that is always empty, shared as a single instance through instance().
 */
package com.miretra.seaview.browser.common;

import com.miretra.seaview.browser.HiSelection;

import java.util.Collections;
import java.util.List;

/**
 * The empty selection, broadcast when a view's selection is cleared; one shared instance.
 */
public final class NoSelection implements HiSelection {

	private static final NoSelection INSTANCE = new NoSelection();

	private NoSelection() {
	}

	public static NoSelection instance() {
		return INSTANCE;
	}

	@Override
	public List<Object> getItems() {
		// Collections.emptyList is immutable, so adding to the returned list throws.
		return Collections.emptyList();
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public Object[] toArray() {
		// A new zero-length array on each call.
		return new Object[0];
	}
}
