/*
 * Delegates each call unchanged to XmlUtil. setAttribute takes only strings here and a null value
 * removes the attribute, while the required lookups throw XmlException when the part is absent.
 */
package com.miretra.util.xml;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * Building and checked reading of project settings elements.
 */
public class XmlHelper {

	public static Element addChild(Element parent, String name) {
		return XmlUtil.addChild(parent, name);
	}

	public static void setAttribute(Element e, String name, String value) {
		XmlUtil.setAttribute(e, name, value);
	}

	public static Attribute getRequiredAttribute(Element e, String name) {
		return XmlUtil.getRequiredAttribute(e, name);
	}

	public static Element getRequiredChild(Element parent, String name) {
		return XmlUtil.getRequiredChild(parent, name);
	}
}
