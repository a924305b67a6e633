/*
 * A PropertyMap over a JDOM element's attributes. Reads and writes go straight to the element, so
 * every change shows in the XML tree.
 */
package com.miretra.util.properties;

import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * The attributes of an XML element seen as a property map; writes go to the element.
 */
public class ElementPropertyMap extends PropertyMap {

	private final Element element;

	public ElementPropertyMap(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public String getValue(String key) {
		return element.getAttributeValue(key);
	}

	@Override
	protected void store(String key, String value) {
		// A null value removes the attribute, keeping the PropertyMap rule that null means absent.
		if (value == null)
			element.removeAttribute(key);
		else
			element.setAttribute(key, value);
	}

	@Override
	public String[] getKeys() {
		// The names are copied into a new array in the element's attribute order, so later changes
		// to the element do not alter the returned keys.
		List<Attribute> atts = element.getAttributes();
		String[] keys = new String[atts.size()];
		for (int i = 0; i < keys.length; i++)
			keys[i] = atts.get(i).getName();
		return keys;
	}
}
