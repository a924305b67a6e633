/*
 * Static helpers over jdom2 trees, plus a few jdom 1 overloads chosen by argument type. The
 * building helpers create and append child elements or set attributes, where null removes. The
 * lookups either return null or throw an XmlException whose message names the parent and the
 * missing name. The nested Output shares one pretty-printing outputter and converts IOException to
 * UncheckedIOException.
 */
package com.miretra.util.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Iterator;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Helpers for building and reading jdom2 elements; the required lookups throw an
 * {@link XmlException} naming what is missing. A few overloads serve code still on jdom 1.
 */
public class XmlUtil {

	/** Pretty-printing outputter for settings and report files. */
	public static final XMLOutputter OUTPUTTER = new XMLOutputter(Format.getPrettyFormat());

	/** The same printing for writers that cannot act on a failure: it comes as an UncheckedIOException. */
	public static final Output outputter = new Output(OUTPUTTER);

	/** Pretty-prints documents and elements, turning a write failure into an UncheckedIOException. */
	public static final class Output {

		private final XMLOutputter printer;

		/**
		 * Package-private, so only this package makes instances.
		 */
		Output(XMLOutputter printer) {
			this.printer = printer;
		}

		public void output(Document doc, OutputStream out) {
			try {
				printer.output(doc, out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		public void output(Document doc, Writer out) {
			try {
				printer.output(doc, out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		public void output(Element element, OutputStream out) {
			try {
				printer.output(element, out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		public void output(Element element, Writer out) {
			try {
				printer.output(element, out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public static Element addChild(Element parent, String name) {
		Element child = new Element(name);
		// The new child goes after any existing content of the parent.
		parent.addContent(child);
		return child;
	}

	/** Sets an attribute to the text of a value; a null value removes it. */
	public static void setAttribute(Element e, String name, Object value) {
		// Null removes any existing attribute, so reading it afterwards finds no attribute rather
		// than an empty value.
		if (value == null)
			e.removeAttribute(name);
		else
			e.setAttribute(name, value.toString());
	}

	public static void addAttribute(Element e, String name, Object value) {
		setAttribute(e, name, value);
	}

	/** Adds a child element holding the text of a value. */
	public static Element addValue(Element parent, String name, Object value) {
		Element child = addChild(parent, name);
		// A null value leaves the child empty, e.g. addValue(p, "n", null) adds <n/>.
		if (value != null)
			child.setText(value.toString());
		return child;
	}

	public static Element cloneElement(Element e) {
		return e.clone();
	}

	/** The first child of that name, or null. */
	public static Element findChild(Element parent, String name) {
		// Unlike getRequiredChild, a null parent returns null here.
		return parent != null ? parent.getChild(name) : null;
	}

	/** The root or first descendant element of that name, or null. */
	public static Element findElement(Document doc, String name) {
		// A document with no root element makes jdom2 throw IllegalStateException here.
		Element root = doc.getRootElement();
		if (root.getName().equals(name))
			return root;
		// Descendants come in document order, so the match nearest the start of the document wins,
		// whatever its depth.
		Iterator<Element> it = root.getDescendants(Filters.element(name)).iterator();
		return it.hasNext() ? it.next() : null;
	}

	public static Element getChild(Element parent, String name) {
		// Despite its name, this throws XmlException when the child is absent, like
		// getRequiredChild.
		return getRequiredChild(parent, name);
	}

	public static Element getRequiredChild(Element parent, String name) {
		// getChild(String) matches only children in no namespace, so a namespaced child counts as
		// missing.
		Element child = parent.getChild(name);
		if (child == null)
			throw new XmlException("<" + parent.getName() + "> has no <" + name + "> element");
		return child;
	}

	public static Attribute getRequiredAttribute(Element e, String name) {
		Attribute a = e.getAttribute(name);
		if (a == null)
			throw new XmlException("<" + e.getName() + "> has no '" + name + "' attribute");
		return a;
	}

	/** The trimmed text of an element. */
	public static String getText(Element e) {
		// Only leading and trailing whitespace is removed.
		return e.getTextTrim();
	}

	// jdom 1 forms

	public static org.jdom.Element addChild(org.jdom.Element parent, String name) {
		org.jdom.Element child = new org.jdom.Element(name);
		parent.addContent(child);
		return child;
	}

	/** Adds a child element holding the text of a value. */
	public static org.jdom.Element addChild(org.jdom.Element parent, String name, Object value) {
		org.jdom.Element child = addChild(parent, name);
		if (value != null)
			child.setText(value.toString());
		return child;
	}

	public static void setAttribute(org.jdom.Element e, String name, String value) {
		// Null removes the attribute, as in the jdom2 form.
		if (value == null)
			e.removeAttribute(name);
		else
			e.setAttribute(name, value);
	}
}
