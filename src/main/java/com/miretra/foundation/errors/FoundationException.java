/*
 * An unchecked exception that carries, next to its message, a text naming its source. toString
 * appends that text in parentheses, for example "...FoundationException: bad key (Loader)", and
 * shows "(null)" when no source was given.
 */
package com.miretra.foundation.errors;

/**
 * A failure inside the model, with the class that raised it.
 */
public class FoundationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String source;

	public FoundationException(String message, String source) {
		super(message);
		this.source = source;
	}

	/**
	 * The class that raised the failure.
	 */
	public final String getSource() {
		return this.source;
	}

	@Override
	public String toString() {
		return super.toString() + " (" + this.source + ")";
	}
}
