/*
 * Compiles the expression once into a regular expression that must match a whole name. The
 * qualifier and source are only stored and returned.
 */
package com.miretra.util.filter;

import java.util.regex.Pattern;

/**
 * A pattern over dotted names: '*' stands for any run of characters, '?' for one name (no dots). A
 * leading '!' makes it an exclusion: it matches the names the rest of it does not. The qualifier is
 * the part of the expression that marks what follows a module's own name (e.g. "." in "!mod.a.*");
 * the source says where the pattern came from.
 */
public class NamePattern {

	private final String expression;
	private final String qualifier;
	private final String source;
	private final Pattern regex;

	public NamePattern(String expression, String qualifier) {
		this(expression, qualifier, null);
	}

	public NamePattern(String expression, String qualifier, String source) {
		this.expression = expression;
		this.qualifier = qualifier;
		this.source = source;
		// The '!' is dropped before compiling, so the regex always describes the names that the
		// body fits.
		String body = isExclusion() ? expression.substring(1) : expression;
		StringBuilder re = new StringBuilder();
		// Each run of text between stars is quoted and each star becomes ".*". The -1 keeps empty
		// ends, so "a.*" compiles to \Qa.\E.*\Q\E.
		for (String part : body.split("\\*", -1)) {
			if (re.length() > 0)
				re.append(".*");
			// Inside a quoted run, each '?' closes the quote, adds [^.]+ and reopens the quote, so
			// it fits one or more characters without a dot.
			re.append(Pattern.quote(part).replace("?", "\\E[^.]+\\Q"));
		}
		this.regex = Pattern.compile(re.toString());
	}

	public String getExpression() {
		return expression;
	}

	public String getQualifier() {
		return qualifier;
	}

	/** Where the pattern was defined, or null. */
	public String getSource() {
		return source;
	}

	public boolean isExclusion() {
		return expression.startsWith("!");
	}

	/** Whether the pattern matches one of the names (an exclusion: none of them). */
	public boolean matches(String... names) {
		for (String name : names)
			if (regex.matcher(name).matches())
				return !isExclusion();
		// When no name fitted, an exclusion accepts and an inclusion rejects; the same holds when
		// no names are given at all.
		return isExclusion();
	}

	@Override
	public String toString() {
		return expression;
	}
}
