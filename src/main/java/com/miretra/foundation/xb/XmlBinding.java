/*
 * Supplies the per-language node writer used when saving, and the readers for full and incremental
 * loads.
 */
package com.miretra.foundation.xb;

/**
 * How the nodes of a language's models are written to XML and read back.
 */
public interface XmlBinding {

	XmlNodeWriter createWriter();

	XmlNodeReader createReader();

	/**
	 * The reader used when a file updates nodes already loaded.
	 */
	XmlNodeReader createIncrementalReader();
}
