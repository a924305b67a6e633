/*
 * The contract Matcher relies on: wildcard detection, matching, and an order of specificity for
 * choosing among several matching cells.
 */
package com.miretra.foundation.layering;

/**
 * A filter that decides whether an item (by its name) belongs to a cell.
 */
public interface NodeFilter {

	boolean hasWildcards();

	boolean matches(Object test);

	/**
	 * True when this filter picks out fewer items than the other, so that an item matched by
	 * both goes to this one.
	 */
	boolean isMoreSpecific(NodeFilter other);
}
