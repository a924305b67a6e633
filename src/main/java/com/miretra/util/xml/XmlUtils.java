/*
 * Static jdom2 helpers for building and reading elements, plus two shared pretty-printing
 * outputters, one for each jdom version. setValue and getChild tolerate a missing child;
 * getAttribute does not.
 */
package com.miretra.util.xml;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Helpers for flavor and publishing XML (jdom2), with a jdom 1 outputter for the older writers.
 */
public class XmlUtils {

	/** Pretty-printing outputter for jdom 1 documents and elements. */
	public static final org.jdom.output.XMLOutputter OUTPUTTER = new org.jdom.output.XMLOutputter(
			org.jdom.output.Format.getPrettyFormat());

	/** Pretty-printing outputter for jdom2 documents and elements. */
	public static final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

	public static Element addChild(Element parent, String name) {
		Element child = new Element(name);
		parent.addContent(child);
		return child;
	}

	/** Sets the text of the named child element, adding the child when absent. */
	public static void setValue(Element parent, String name, String value) {
		Element child = parent.getChild(name);
		// Only the first child of that name is reused; later children of the same name keep their
		// text.
		if (child == null)
			child = addChild(parent, name);
		child.setText(value);
	}

	/** The named child, or null when it or the parent is absent. */
	public static Element getChild(Element parent, String name) {
		return parent != null ? parent.getChild(name) : null;
	}

	/** The named attribute; an XmlException when it is missing. */
	public static Attribute getAttribute(Element e, String name) {
		Attribute a = e.getAttribute(name);
		if (a == null)
			throw new XmlException("<" + e.getName() + "> has no '" + name + "' attribute");
		return a;
	}

	/** The content of an element (text and markup) without the element's own tags. */
	public static String getContent(Element e) {
		// Raw format adds no whitespace, and serializing the content list drops the element's own
		// tags, e.g. <d> a <b>x</b> </d> gives "a <b>x</b>" after trimming.
		return new XMLOutputter(Format.getRawFormat()).outputString(e.getContent()).trim();
	}

	public static String toXmlString(Element e) {
		// Unlike getContent, the result includes the element's own tags and is pretty-printed.
		return outputter.outputString(e);
	}
}
