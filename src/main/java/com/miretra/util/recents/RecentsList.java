/*
 * A bounded, most-recent-first list plus a list of sticky items that is never trimmed, stored as
 * an Optionable. prioritize keeps the recent part free of duplicates and at most size long. save
 * and restore use the numbered keys "0" to size-1 in the section named by key, and only the recent
 * part is stored.
 */
package com.miretra.util.recents;

import java.util.ArrayList;
import java.util.List;

import com.miretra.util.properties.Optionable;
import com.miretra.util.properties.Options;

/**
 * Most recently used items, newest first, at most a given number (sticky items are always kept,
 * after the others). The list is kept in the options under its key, one entry per item, in the
 * text form subclasses give.
 */
public abstract class RecentsList implements Optionable {

	private final int size;
	private final String key;
	private final List<Object> items = new ArrayList<>();
	private final List<Object> sticky = new ArrayList<>();

	public RecentsList(int size, String key) {
		this.size = size;
		this.key = key;
	}

	/** The text form an item is kept under, or null when it cannot be kept. */
	protected abstract String serialize(Object item);

	/** The item for a kept text, or null when it no longer makes sense. */
	protected abstract Object deserialize(String text);

	/** Moves the item to the front (adding it when new); true when the list changed. */
	public boolean prioritize(Object item) {
		// A null item, or an item that is already first, leaves the list unchanged and gives
		// false.
		if (item == null || (!items.isEmpty() && items.get(0).equals(item)))
			return false;
		// Removing the item first keeps it unique: prioritizing B in [A,B,C] gives [B,A,C].
		items.remove(item);
		items.add(0, item);
		// With size 3, adding D to [A,B,C] gives [D,A,B,C], which is then trimmed to [D,A,B].
		while (items.size() > size)
			items.remove(items.size() - 1);
		return true;
	}

	public void add(Object item) {
		prioritize(item);
	}

	/** Adds an item that is always listed, after the recent ones. */
	public void addSticky(Object item) {
		if (!sticky.contains(item))
			sticky.add(item);
	}

	public int size() {
		return items.size() + sticky.size();
	}

	/** The items (most recent first, then the sticky ones) as a list that follows this one. */
	public List<Object> getRecentItems() {
		return new java.util.AbstractList<Object>() {
			@Override
			public Object get(int i) {
				return RecentsList.this.get(i);
			}

			@Override
			public int size() {
				return RecentsList.this.size();
			}
		};
	}

	/** Same as {@link #getRecentItems()}. */
	public List<Object> getEntries() {
		return getRecentItems();
	}

	public Object get(int i) {
		// Indexes past the recent items continue into the sticky ones. An index past both makes
		// sticky.get throw.
		return i < items.size() ? items.get(i) : sticky.get(i - items.size());
	}

	@Override
	public void save(Options options) {
		Options section = options.getOptions(key);
		for (int i = 0; i < size; i++)
			section.setString(Integer.toString(i), i < items.size() ? serialize(items.get(i)) : null);
	}

	@Override
	public void restore(Options options) {
		items.clear();
		Options section = options.getOptions(key);
		for (int i = 0; i < size; i++) {
			String text = section.getString(Integer.toString(i));
			Object item = text != null ? deserialize(text) : null;
			// Missing slots, texts that deserialize rejects, and duplicates are all skipped, so
			// the restored list closes any gaps. Sticky items are left untouched.
			if (item != null && !items.contains(item))
				items.add(item);
		}
	}
}
