package com.miretra.util.xml;

import org.jdom2.Element;

/**
 * Reading of flavor repository XML (see {@link XmlUtils}).
 */
public class f {

	/** The named child element, or null. */
	public static Element do_(Element parent, String name) {
		return XmlUtils.getChild(parent, name);
	}

	/** The content of an element as text with its markup. */
	public static String byte_(Element e) {
		return XmlUtils.getContent(e);
	}
}
