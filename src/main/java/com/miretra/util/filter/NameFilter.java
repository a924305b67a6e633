/*
 * Copies the given patterns at construction and returns the first pattern whose matches accepts
 * the names. An exclusion pattern accepts every name it does not fit, so its place in the list
 * matters.
 */
package com.miretra.util.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of name patterns; a name is matched by the first pattern that fits.
 */
public class NameFilter {

	private final List<NamePattern> patterns = new ArrayList<>();

	public NameFilter(List<? extends NamePattern> patterns) {
		this.patterns.addAll(patterns);
	}

	public int size() {
		return patterns.size();
	}

	/** The first pattern matching the name (or one of the names), or null. */
	public NamePattern match(String... names) {
		for (NamePattern p : patterns)
			if (p.matches(names))
				return p;
		return null;
	}
}
