/*
 * Parses a comma separated list of wildcard patterns once, when constructed, and answers whether a
 * name matches any of them.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.List;

/**
 * The items left out of a diagram: a comma separated list of wildcard patterns.
 */
public final class ExcludeSet {

	private final String patterns;
	private final List filters = new ArrayList();

	/**
	 * Reads the given comma separated patterns; null or blank text leaves nothing out.
	 */
	public ExcludeSet(String patterns) {
		// The text is trimmed. Null, empty or all-space text leaves patterns null and the filter
		// list empty.
		this.patterns = patterns != null && patterns.trim().length() > 0 ? patterns.trim() : null;
		if (this.patterns == null) return;
		String[] parts = this.patterns.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().length() == 0) continue;
			try {
				// A pattern that fails to compile is skipped while the others still apply. Only
				// PatternException is caught here.
				filters.add(new LayerFilter(parts[i].trim(), CellFilter.WILDCARD));
			} catch (com.miretra.util.pattern.PatternException x) {
				// an unreadable pattern leaves nothing out
			}
		}
	}

	/**
	 * The pattern text, or null when nothing is left out.
	 */
	public String getPatterns() {
		return patterns;
	}

	/**
	 * Whether the named item is left out.
	 */
	public boolean matches(String name) {
		// With no filters, no name is left out.
		for (int i = 0; i < filters.size(); i++)
			if (((NodeFilter) filters.get(i)).matches(name)) return true;
		return false;
	}
}
