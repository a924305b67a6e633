/*
 * Wraps a WildcardPattern as a NodeFilter. It tests objects by their toString text and ranks
 * filters by how specific they are, through one shared PatternComparator. The wildcard flag is
 * fixed at construction from the pattern's wildcard count.
 */
package com.miretra.foundation.layering;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.pattern.PatternComparator;
import com.miretra.util.pattern.PatternException;
import com.miretra.util.pattern.WildcardPattern;

/**
 * A filter on a wildcard pattern that understands the definition of "more specific".
 */
public class LayerFilter implements NodeFilter {
	private final  WildcardPattern pattern;
	private final boolean wildcard;

	private static final  PatternComparator matcher = new PatternComparator();

	public LayerFilter(String pattern, char wildcard) throws PatternException {
		this.pattern = new WildcardPattern(pattern, wildcard);
		this.wildcard = this.pattern.getWildcardCount() > 0;
	}

	@java.lang.Override
	public String toString() {
		return pattern.toString();
	}

	@java.lang.Override
	public boolean hasWildcards() {
		return wildcard;
	}

	@java.lang.Override
	public boolean matches(Object otest) {
		// Null never matches.
		if (otest == null)
			return false;
		String test = otest.toString();

			// Text that contains no wildcard character also matches when the pattern accepts it
			// with one wildcard appended.
			if (pattern.matches(test)){
				return true;
			}
			else if(test.indexOf(pattern.getWildcard()) == -1 && pattern.matches(test + pattern.getWildcard())  ) return true;
		
		return false;
	}

	@java.lang.Override
	public boolean isMoreSpecific(NodeFilter other) {
		try{
			// A failed cast, for a filter that is not a LayerFilter, is caught like any other
			// exception and falls back to the length comparison.
			LayerFilter l_other = (LayerFilter)other;
			// The comparator returns one of the two patterns, and identity tells whether it chose
			// this one.
			return matcher.moreSpecific(this.pattern, l_other.pattern) == this.pattern;			
		}catch(Exception x) {
			HeadwayLogger.info("Unexpected error checking more specific filter. Stack trace to follow. Will use string length instead");
			HeadwayLogger.logStackTrace(x);
			// if anything goes wrong, the longer pattern is taken as the more specific.
			return this.toString().length() >other.toString().length() ;							

		}
		
	}

	public WildcardPattern getPattern() {
		return pattern;
	}



}
