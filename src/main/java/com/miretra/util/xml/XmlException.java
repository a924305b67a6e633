/*
 * Unchecked, so lookups can throw it without callers declaring it.
 */
package com.miretra.util.xml;

/**
 * XML content that is missing a required part or is not in the expected form.
 */
public class XmlException extends RuntimeException {

	public XmlException(String message) {
		super(message);
	}
}
