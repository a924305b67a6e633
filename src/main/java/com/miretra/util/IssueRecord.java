/*
 * Keeps a row's values in the array it is given, without copying, and prints them joined by tabs.
 */
package com.miretra.util;

/**
 * One row of an issue table (or its header): a value per column.
 */
public class IssueRecord {

	private final String[] values;

	public IssueRecord(String... values) {
		this.values = values;
	}

	public String[] getValues() {
		return values;
	}

	public String getValue(int column) {
		// An index outside the row throws ArrayIndexOutOfBoundsException.
		return values[column];
	}

	@Override
	public String toString() {
		return String.join("\t", values);
	}
}
