/*
 * Checked exception carrying only a message.
 */
package com.miretra.util.xml;

/**
 * An XML element that cannot be read as what it should describe.
 */
public class XmlFormatException extends Exception {

	public XmlFormatException(String message) {
		super(message);
	}
}
