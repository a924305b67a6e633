/*
 * Matches text against a pattern with one wildcard character, without regular expressions. The
 * pattern is split at the wildcard into literal pieces. A match needs the text to start with the
 * first piece, contain the middle pieces in order and end with the last piece.
 */
package com.miretra.util.pattern;

/**
 * A pattern in which one wildcard character stands for any run of characters (none included),
 * e.g. "com.acme.*" with wildcard '*'. All other characters match themselves.
 */
public class WildcardPattern {

	private final String pattern;
	private final char wildcard;
	private final String[] literals;

	public WildcardPattern(String pattern, char wildcard) throws PatternException {
		if (pattern == null || pattern.length() == 0)
			throw new PatternException("Pattern cannot be null or empty");
		this.pattern = pattern;
		this.wildcard = wildcard;
		// The wildcard is quoted, so a regex metacharacter such as '*' splits literally. The limit
		// -1 keeps empty pieces: "a*b*" gives "a", "b" and "", so the wildcard count is 2.
		this.literals = pattern.split(java.util.regex.Pattern.quote(String.valueOf(wildcard)), -1);
	}

	public char getWildcard() {
		return wildcard;
	}

	public int getWildcardCount() {
		return literals.length - 1;
	}

	/** The number of characters that are not the wildcard. */
	int getLiteralLength() {
		// For example, "com.*" has 5 characters, 1 of them the wildcard, so its literal length is
		// 4.
		return pattern.length() - getWildcardCount();
	}

	public boolean matches(String text) {
		// With no wildcard, only the exact text matches.
		if (literals.length == 1)
			return pattern.equals(text);
		if (!text.startsWith(literals[0]))
			return false;
		int pos = literals[0].length();
		int last = literals.length - 1;
		// Each middle piece is taken at its earliest position after the previous one. Taking the
		// earliest leaves the most room for the remaining pieces.
		for (int i = 1; i < last; i++) {
			int at = text.indexOf(literals[i], pos);
			if (at < 0)
				return false;
			pos = at + literals[i].length();
		}
		// The length check keeps the last piece from overlapping text already consumed. For
		// example, "ab*ba" against "aba": after "ab" one character remains, fewer than the two of
		// "ba", so there is no match even though "aba" ends with "ba".
		return text.length() - pos >= literals[last].length() && text.endsWith(literals[last]);
	}

	@Override
	public String toString() {
		return pattern;
	}
}
