/*
 * Wraps a NodeFilter that may be null. A null filter matches nothing, has no wildcards, has no
 * pattern text and loses every comparison in isBetterThan.
 */
package com.miretra.foundation.layering;

/**
 * One filter of a cell's pattern, used to find the cell that an item maps to: of several
 * matching cells, the one with the more specific filter wins.
 */
public class Matcher {

	private final NodeFilter filter;

	public Matcher(NodeFilter filter) {
		this.filter = filter;
	}

	public boolean matches(Object item) {
		return filter != null && filter.matches(item);
	}

	public boolean isWildcard() {
		return filter != null && filter.hasWildcards();
	}

	/**
	 * True when this matcher is more specific than the other.
	 */
	public boolean isBetterThan(Matcher other) {
		// With no other filter, this matcher wins exactly when it has one of its own, so two null
		// filters give false.
		if (other == null || other.filter == null) return filter != null;
		if (filter == null) return false;
		// A literal pattern beats a wildcard pattern outright; in every other case, such as two
		// wildcards or two literals, the filters rank themselves.
		if (!isWildcard() && other.isWildcard()) return true;
		return filter.isMoreSpecific(other.filter);
	}

	/**
	 * The pattern text of this matcher.
	 */
	public String getPattern() {
		return filter != null ? filter.toString() : null;
	}

	@java.lang.Override
	public String toString() {
		return getPattern();
	}
}
