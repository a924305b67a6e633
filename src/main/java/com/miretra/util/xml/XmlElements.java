/*
 * Thin aliases that delegate to XmlUtil's required lookups, so a missing child or attribute throws
 * an XmlException naming the element.
 */
package com.miretra.util.xml;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * Required parts of an element; what is missing is reported as an {@link XmlException}.
 */
public class XmlElements {

	public static Element requireChild(Element parent, String name) {
		return XmlUtil.getRequiredChild(parent, name);
	}

	public static Attribute requireAttribute(Element e, String name) {
		return XmlUtil.getRequiredAttribute(e, name);
	}
}
