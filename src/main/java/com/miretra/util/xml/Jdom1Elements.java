/*
 * Child lookup that allows a null parent, and extraction of an element's content with its markup,
 * for jdom 1 elements.
 */
package com.miretra.util.xml;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reading of flavor repository XML, which is read with jdom 1.
 */
public class Jdom1Elements {

	/** The named child element, or null when it or the parent is absent. */
	public static Element getChild(Element parent, String name) {
		return parent != null ? parent.getChild(name) : null;
	}

	/** The content of an element as text with its markup. */
	public static String getContent(Element e) {
		// The raw format keeps the content as it stands, child tags included; only whitespace at
		// both ends of the whole string is trimmed.
		return new XMLOutputter(Format.getRawFormat()).outputString(e.getContent()).trim();
	}
}
