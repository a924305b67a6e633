package com.miretra.util.filter;

import java.util.regex.Pattern;

/**
 * A pattern over dotted names: '*' stands for any run of characters. A leading '!' makes it an
 * exclusion (matching is done without the mark). The qualifier is the part of the expression that
 * marks what follows a module's own name (e.g. ".*"); the source says where the pattern came from.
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
		String body = isExclusion() ? expression.substring(1) : expression;
		StringBuilder re = new StringBuilder();
		for (String part : body.split("\\*", -1)) {
			if (re.length() > 0)
				re.append(".*");
			re.append(Pattern.quote(part));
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

	public boolean matches(String name) {
		return regex.matcher(name).matches();
	}

	@Override
	public String toString() {
		return expression;
	}
}
