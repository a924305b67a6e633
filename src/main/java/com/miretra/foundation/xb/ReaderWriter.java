/*
 * Gives, for one XML format of model elements, a writer, a reader, and a separate reader for
 * merging a file into a model that is already loaded.
 */
package com.miretra.foundation.xb;

/**
 * An XML format for the elements of a model: gives its writer and its readers.
 */
public interface ReaderWriter {

	ElementWriter createWriter();

	ElementReader createReader();

	/**
	 * The reader used when a file is merged into a loaded model.
	 */
	ElementReader createMergeReader();
}
