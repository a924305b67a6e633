/*
 * Reads attributes of a jdom element, with defaults.
 */
package com.miretra.util.xml;

import org.jdom2.Element;

/**
 * Typed reading of the attributes of a (jdom 2) configuration element.
 */
public class ElementReader {

	private final Element element;

	public ElementReader(Element element) {
		this.element = element;
	}

	/** The attribute as a boolean, or the default when it is absent. */
	public boolean getBoolean(String name, boolean def) {
		String v = element.getAttributeValue(name);
		// The value is trimmed, then true only for 'true' in any case. For example, ' TRUE ' gives
		// true and ' yes ' gives false.
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}
}
