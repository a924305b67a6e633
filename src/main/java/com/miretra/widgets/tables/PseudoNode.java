/*
 * Wraps a fixed text as a table row value; toString gives the text back unchanged, and that is
 * what a table displays.
 */
package com.miretra.widgets.tables;

/**
 * A row of an item table that is not a node of the model (e.g. a total or a placeholder); columns
 * show its text and leave their measures blank.
 */
public class PseudoNode {

	private final String text;

	public PseudoNode(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
