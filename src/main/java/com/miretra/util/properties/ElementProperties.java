/*
 * Reads the attributes of one JDOM element, with one form that fails with a PropertyException when
 * the attribute is absent.
 */
package com.miretra.util.properties;

import org.jdom2.Element;

/**
 * Checked access to the attributes of an XML element.
 */
public class ElementProperties {

	private final Element element;

	public ElementProperties(Element element) {
		this.element = element;
	}

	/** The attribute value, or null. */
	public String getAttribute(String name) {
		return element.getAttributeValue(name);
	}

	/** The attribute value; a PropertyException naming the element when it is missing. */
	public String getRequiredAttribute(String name) {
		String v = element.getAttributeValue(name);
		// For example, a missing "name" attribute on <class> gives "Element <class> needs
		// attribute 'name'".
		if (v == null)
			throw new PropertyException("Element <" + element.getName() + "> needs attribute '" + name + "'");
		return v;
	}
}
