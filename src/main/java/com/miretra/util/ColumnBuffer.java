/*
 * Builds one fixed-width line of characters, blank-filled at creation. put writes text at given
 * columns, and toString returns the line with trailing blanks cut.
 */
package com.miretra.util;

import java.util.Arrays;

/**
 * A fixed-width line of text in which strings are placed at given columns, for plain-text tables.
 * Text that runs past the end of the line is cut off.
 */
public class ColumnBuffer {

	private final char[] line;

	public ColumnBuffer(int width) {
		line = new char[width];
		Arrays.fill(line, ' ');
	}

	/** Writes the text starting at the column, over whatever was there. */
	public void put(String text, int column) {
		// Characters before column 0 are skipped and writing stops at the line end, so put("abcd",
		// -2) on a width-3 line writes only cd at columns 0 and 1.
		for (int i = 0; i < text.length() && column + i < line.length; i++)
			if (column + i >= 0)
				line[column + i] = text.charAt(i);
	}

	/** Fills the whole line with one character. */
	public void fill(char c) {
		Arrays.fill(line, c);
	}

	/** The line without trailing blanks. */
	@Override
	public String toString() {
		int end = line.length;
		while (end > 0 && line[end - 1] == ' ')
			end--;
		return new String(line, 0, end);
	}
}
