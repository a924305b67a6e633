/*
 * Holds the notice text and returns it from toString, which default cell renderers show as the
 * row's text.
 */
package com.miretra.widgets.tables;

/**
 * A row placed first in a table to tell that the content is limited under an evaluation licence.
 * Tables show its text and never treat it as a data row.
 */
public class EvaluationNotice {

	private final String text;

	public EvaluationNotice(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

}
