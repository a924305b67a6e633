/*
 * Wraps one XML binding and makes from it the model file reader, the model file writer and the
 * item key persister. Each call gives a fresh instance that shares the binding.
 */
package com.miretra.foundation.xb;

/**
 * The model file support of a language: its XML binding, and the readers and writers made from
 * it.
 */
public class XbConfig implements XBReaderWriter {

	private final XmlBinding binding;

	public XbConfig(XmlBinding binding) {
		this.binding = binding;
	}

	@Override
	public XbReader createReader() {
		return new XbReader(this.binding);
	}

	@Override
	public XbWriter createWriter() {
		return new XbWriter(this.binding);
	}

	public NodePersistSettings createPersistSettings() {
		return new NodePersistSettings(this.binding);
	}

	/** Writes item keys as properties: a new {@link #createPersistSettings()}. */
	public NodePersistSettings getPropertyWriter() {
		return createPersistSettings();
	}

	/** Reads item keys back from properties: a new {@link #createReader()}. */
	public XbReader getKeyReader() {
		return createReader();
	}
}
