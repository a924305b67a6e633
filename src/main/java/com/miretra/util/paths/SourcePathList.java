/*
 * Holds an ordered, duplicate-free list of path strings. Duplicates are found by exact string
 * equality, so "a/b" and "a/b/" both stay.
 */
package com.miretra.util.paths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of source paths without repeats (a path added again keeps its first place).
 */
public class SourcePathList {

	private final List<String> items = new ArrayList<>();

	public SourcePathList() {
	}

	public void add(String path) {
		// A null path is ignored. A repeat is dropped, so the first position stands.
		if (path != null && !items.contains(path))
			items.add(path);
	}

	public void addAll(Collection<String> paths) {
		for (String p : paths)
			add(p);
	}

	public void addAll(String[] paths) {
		addAll(Arrays.asList(paths));
	}

	/** The paths, in order. */
	public List<String> getItems() {
		// A read-only live view: later adds show through it.
		return Collections.unmodifiableList(items);
	}

	/**
	 * A copied array, unaffected by later changes.
	 */
	public String[] getEntries() {
		return items.toArray(new String[0]);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends on order: [a, b] and [b, a] differ.
		return o instanceof SourcePathList && items.equals(((SourcePathList) o).items);
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}

	@Override
	public String toString() {
		// Joins with the platform path separator, e.g. "a:b" on Unix-like systems.
		return String.join(java.io.File.pathSeparator, items);
	}
}
