/*
 * Immutable pair of a token's text between the braces and the description passed in with it.
 * NameFormat.format sets that description to the format's whole description.
 */
package com.miretra.util.format;

/**
 * A token of a name format, e.g. "assembly" for "{assembly}", with the description the format
 * gives for it.
 */
public class FormatToken {

	private final String token;
	private final String description;

	public FormatToken(String token, String description) {
		this.token = token;
		this.description = description;
	}

	public String getToken() {
		return token;
	}

	public String getDescription() {
		return description;
	}
}
