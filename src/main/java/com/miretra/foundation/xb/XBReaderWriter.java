/*
 * Makes the readers and writers of one language's model files; the get methods are plain aliases
 * that make a new instance on every call.
 */
package com.miretra.foundation.xb;

/**
 * Reads and writes the model files of a language.
 */
public interface XBReaderWriter {

	XbReader createReader();

	XbWriter createWriter();

	/** A reader of the model files (see {@link #createReader()}). */
	default XbReader getReader() {
		return createReader();
	}

	/** A writer of the model files (see {@link #createWriter()}). */
	default XbWriter getWriter() {
		return createWriter();
	}
}
