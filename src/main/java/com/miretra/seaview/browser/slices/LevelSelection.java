/*
 * Holds a named, fixed group of items, such as a tangle or a cluster. The items are copied when
 * the group is made and cannot be changed afterwards. The group also carries the level it is to be
 * viewed in, which is set after construction.
 */
package com.miretra.seaview.browser.slices;

import com.miretra.seaview.browser.HiSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of items of one level of a scope (a tangle or a cluster), selectable as a whole. The
 * level set on it is the one its items are looked at in (the level below theirs, to drill into).
 */
public class LevelSelection implements HiSelection {

	/**
	 * The label that toString puts before the first item.
	 */
	private final String kind;

	private final List<Object> items;

	/**
	 * Null until setLevel is called.
	 */
	private LevelInfo level;

	public LevelSelection(String kind, List<?> items) {
		this.kind = kind;
		// Copied, so later changes to the caller's list do not show here, and wrapped, so getItems
		// cannot be used to change the group.
		this.items = Collections.unmodifiableList(new ArrayList<Object>(items));
	}

	public LevelInfo getLevel() {
		return level;
	}

	public void setLevel(LevelInfo level) {
		this.level = level;
	}

	@Override
	public List<Object> getItems() {
		return items;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public Object[] toArray() {
		return items.toArray();
	}

	/** The kind and the first item, e.g. "Tangle: p.A". */
	@Override
	public String toString() {
		// Reads the first item, so it expects a non-empty group.
		return kind + ": " + items.get(0);
	}
}
