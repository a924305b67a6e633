/*
 * Hands the Filter list to NameFilter, which copies it, so the first-match order is the list
 * order.
 */
package com.miretra.util.common;

import java.util.List;

import com.miretra.util.filter.NameFilter;

/**
 * The name filter made of a project's filter patterns, in their order.
 */
public class FilterList extends NameFilter {

	public FilterList(List<Filter> filters) {
		super(filters);
	}
}
