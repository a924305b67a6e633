package com.miretra.foundation.xb;

/**
 * Reads and writes the model files of a language.
 */
public interface XBReaderWriter {

	XbReader createReader();

	XbWriter createWriter();
}
