/*
 * Reads a provider's name once, when the object is made, from an XML element and returns it
 * unchanged from then on.
 */
package com.miretra.a.a;

import org.jdom.Element;

/**
 * A flavor provider read from the "provider" element of a flavor repository's listing.
 */
public class XmlFlavorProvider implements FlavorProvider {

	private final String name;

	/**
	 * Takes the provider's name from the element's "name" attribute; a missing element or
	 * attribute leaves the name null.
	 */
	public XmlFlavorProvider(Element provider) {
		// JDOM's getAttributeValue returns null for a missing attribute, so a missing element and
		// a missing attribute both leave the name null.
		this.name = provider != null ? provider.getAttributeValue("name") : null;
	}

	@Override
	public String getName() {
		return name;
	}
}
