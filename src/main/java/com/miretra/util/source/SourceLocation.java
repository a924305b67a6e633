package com.miretra.util.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where the source of a class was found.
 */
public class SourceLocation {

	private final SourceFile file;

	public SourceLocation(SourceFile file) {
		this.file = file;
	}

	/** A source file is its own location. */
	SourceLocation() {
		this.file = (SourceFile) this;
	}

	public InputStream openStream() throws IOException {
		return file.openStream();
	}

	/** The source opened as a document for viewing. */
	public SourceDocument getDocument() {
		String s = file.toString();
		int bang = s.indexOf("!/");
		return bang < 0 ? new SourceDocument(file.getFile(), null) : new SourceDocument(file.getFile(), s.substring(bang + 2));
	}

	@Override
	public String toString() {
		return file.toString();
	}
}
