/*
 * Wraps the report text. Null or whitespace-only text counts as no problems, and toString turns
 * null into an empty string.
 */
package com.miretra.foundation.layering;

/**
 * The problems found while building a layering model, as text for the user.
 */
public class ProblemReport {

	private final String text;

	public ProblemReport(String text) {
		this.text = text;
	}

	public boolean hasProblems() {
		return text != null && text.trim().length() > 0;
	}

	public String getText() {
		return text;
	}

	@java.lang.Override
	public String toString() {
		return text != null ? text : "";
	}
}
