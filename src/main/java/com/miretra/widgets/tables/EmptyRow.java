/*
 * One shared instance stands for every blank row, reached through either factory, so rows can be
 * compared by identity; its empty toString makes default renderers show blank cells.
 */
package com.miretra.widgets.tables;

/**
 * A blank row in a table, e.g. to show that a list is empty; it reads as empty text.
 */
public final class EmptyRow {

	private static final EmptyRow INSTANCE = new EmptyRow();

	private EmptyRow() {
	}

	public static EmptyRow instance() {
		return INSTANCE;
	}

	/** Same as {@link #instance()}. */
	public static EmptyRow create() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		return "";
	}

}
