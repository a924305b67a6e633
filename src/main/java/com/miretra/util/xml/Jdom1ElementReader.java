/*
 * Wraps a jdom 1 Element and reads its attribute values by name, giving null for an attribute that
 * is not there.
 */
package com.miretra.util.xml;

import org.jdom.Element;

/**
 * Reads the attributes of an XML element (jdom 1, as the flavor repository reads it).
 */
public class Jdom1ElementReader {

	private final Element element;

	public Jdom1ElementReader(Element element) {
		this.element = element;
	}

	/** The value of the named attribute, or null when it is absent. */
	public String getString(String name) {
		return element.getAttributeValue(name);
	}
}
