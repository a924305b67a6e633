/*
 * Turns each string into a NamePattern with no qualifier and accepts a name when any pattern does,
 * so an empty list accepts nothing. A string starting with '!' becomes an exclusion, which accepts
 * every name it does not fit.
 */
package com.miretra.util.filters;

import java.util.ArrayList;
import java.util.List;

import com.miretra.util.filter.NamePattern;

/**
 * Name patterns that select classes (by dotted name) for a parser; '*' stands for any run of
 * characters.
 */
public class Filter {

	private final List<NamePattern> patterns = new ArrayList<>();

	public Filter(List<String> patterns) {
		for (String p : patterns)
			this.patterns.add(new NamePattern(p, null));
	}

	public int size() {
		return patterns.size();
	}

	/** True when any pattern matches the name. */
	public boolean matches(String name) {
		for (NamePattern p : patterns)
			if (p.matches(name))
				return true;
		return false;
	}
}
