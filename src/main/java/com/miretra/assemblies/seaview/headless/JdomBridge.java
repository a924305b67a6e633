/*
 * Converts a jdom 2 element to a jdom 1 element for code that takes the older API.
 */
package com.miretra.assemblies.seaview.headless;

import org.jdom.input.DOMBuilder;
import org.jdom2.JDOMException;
import org.jdom2.output.DOMOutputter;

/**
 * Hands a jdom 2 element (as the repository model returns them) to code still written for
 * jdom 1 (the layering and action classes).
 */
public final class JdomBridge {

	private JdomBridge() {
	}

	/**
	 * A jdom 1 copy of the element, or null for null.
	 */
	public static org.jdom.Element toJdom1(org.jdom2.Element e) {
		if (e == null)
			return null;
		try {
			// The element passes through a W3C DOM element: DOMOutputter writes it out and the
			// jdom 1 DOMBuilder builds a new element, so changes to the result do not reach the
			// original.
			return new DOMBuilder().build(new DOMOutputter().output(e));
		} catch (JDOMException ex) {
			// A conversion failure becomes unchecked, and the element's name is kept in the
			// message.
			throw new IllegalArgumentException("Cannot convert element " + e.getName(), ex);
		}
	}
}
