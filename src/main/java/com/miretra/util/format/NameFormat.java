/*
 * Expands a format string by copying its literal text and asking the subclass, through
 * createElement, for one element per brace token. The descriptions that subclasses add are joined
 * with newlines into the text that each token carries.
 */
package com.miretra.util.format;

import java.util.ArrayList;
import java.util.List;

import com.miretra.util.pattern.MappingRule;

/**
 * A format for the names of model items, e.g. "{assembly}.core": literal text and tokens in braces,
 * each token made into an element by the subclass. As a rule kind it maps names (input to output
 * pattern) with its separator.
 */
public abstract class NameFormat extends MappingRule {

	private final List<String> descriptions = new ArrayList<>();

	protected NameFormat(char separator) {
		super(separator);
	}

	public char getSeparator() {
		return separator;
	}

	/** Adds a line to the description of the tokens. */
	protected void addDescription(String description) {
		descriptions.add(description);
	}

	@Override
	public String getDescription() {
		return String.join("\n", descriptions);
	}

	/** The element for a token of the format. */
	protected abstract FormatElement createElement(FormatToken token) throws FormatException;

	/** The name the format gives for an object. */
	public String format(String format, Object o) throws FormatException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < format.length()) {
			int open = format.indexOf('{', i);
			if (open < 0) {
				sb.append(format, i, format.length());
				break;
			}
			// The close brace is searched for after the open one, so "{a{b}" gives the token
			// "a{b". A '}' with no '{' before it is copied as plain text.
			int close = format.indexOf('}', open);
			if (close < 0)
				throw new FormatException("Open bracket '{' but no close bracket '}' in " + format);
			sb.append(format, i, open);
			// A new element is created for every token on every call. For "{assembly}.core" the
			// token is "assembly", and ".core" is appended afterwards because no further '{' is
			// found.
			sb.append(createElement(new FormatToken(format.substring(open + 1, close), getDescription())).format(o));
			i = close + 1;
		}
		return sb.toString();
	}
}
