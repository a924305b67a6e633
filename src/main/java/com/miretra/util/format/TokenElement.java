/*
 * Stores its token, description and separator and rejects an unknown token at construction, so
 * format(Object) can pass the token straight to the subclass.
 */
package com.miretra.util.format;

/**
 * The part of a name format that a token stands for. The token must be one the element
 * {@link #matches(String) knows}.
 */
public abstract class TokenElement extends FormatElement {

	private final String token;
	private final String description;
	private final char separator;

	protected TokenElement(String token, String description, char separator) throws FormatException {
		this.token = token;
		this.description = description;
		this.separator = separator;
		// matches runs from this constructor before the subclass's own fields are assigned, so an
		// override may rely only on its argument.
		if (!matches(token))
			throw new FormatException("Unknown token {" + token + "}");
	}

	protected abstract boolean matches(String token);

	protected abstract String format(String token, Object o);

	@Override
	public String format(Object o) {
		return format(token, o);
	}

	public String getDescription() {
		return description;
	}

	public char getSeparator() {
		return separator;
	}
}
