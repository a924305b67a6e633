/*
 * Ranks two wildcard patterns by specificity in three tiers. For example, with a = "com.*" and b =
 * "com.acme.*", a matches the text "com.acme.*" but b does not match "com.*", so b is returned.
 */
package com.miretra.util.pattern;

/**
 * Decides which of two wildcard patterns is the more specific: one that the other matches
 * (taken as text) is; otherwise the one with more literal characters, then the one with fewer
 * wildcards.
 */
public class PatternComparator {

	/** The more specific pattern, or null when neither is. */
	public WildcardPattern moreSpecific(WildcardPattern a, WildcardPattern b) {
		// Each pattern is tried against the other's text, wildcards included as literal
		// characters.
		boolean aCoversB = a.matches(b.toString());
		boolean bCoversA = b.matches(a.toString());
		// If exactly one covers the other, the covered one is more specific. If both or neither
		// do, the next tiers decide.
		if (aCoversB != bCoversA)
			return aCoversB ? b : a;
		// For example, "a.b*" with 3 literal characters beats "a*" with 1.
		if (a.getLiteralLength() != b.getLiteralLength())
			return a.getLiteralLength() > b.getLiteralLength() ? a : b;
		if (a.getWildcardCount() != b.getWildcardCount())
			return a.getWildcardCount() < b.getWildcardCount() ? a : b;
		// Patterns equal in all three tiers give no winner.
		return null;
	}
}
