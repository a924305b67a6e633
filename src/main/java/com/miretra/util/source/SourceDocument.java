package com.miretra.util.source;

import java.io.File;

/**
 * A source file opened for viewing, with the line the viewer should show.
 */
public class SourceDocument extends SourceFile {

	public SourceDocument(File file, String entry) {
		super(file, entry);
	}

	/** The path an external viewer is given. */
	public String getFilePath() {
		return toString();
	}

	public int getLineNumber() {
		return getLine();
	}

	public void setLineNumber(int line) {
		setLine(line);
	}

	/** The document itself, with its line. */
	@Override
	public SourceDocument getDocument() {
		return this;
	}
}
