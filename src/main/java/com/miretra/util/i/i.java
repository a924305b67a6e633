/*
 * Wraps one jdom Element and answers each attribute lookup by asking that element directly, with
 * no caching or conversion.
 */
package com.miretra.util.i;

import org.jdom.Element;

/**
 * Reads the attributes of an XML element (jdom 1, as the flavor repository reads it).
 */
public class i {

	private final Element element;

	public i(Element element) {
		this.element = element;
	}

	/** The value of the named attribute, or null when it is absent. */
	public String new_(String name) {
		return element.getAttributeValue(name);
	}
}
