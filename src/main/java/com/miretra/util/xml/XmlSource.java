/*
 * Pairs a jdom2 document with a string-keyed property map and can spawn child sources tied to one
 * element. A child holds no document of its own: getDocument and setDocument always go to the
 * topmost source. put stays local, while getProperty searches upward through the chain, so a child
 * can shadow a parent's value without changing it.
 */
package com.miretra.util.xml;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * An XML document being built or read, with named properties (flags and objects) for the
 * collectors that work on it. A source made by {@link #forElement} writes into one element of the
 * same document and sees its parent's properties.
 */
public class XmlSource {

	/**
	 * Only the topmost source uses this; child sources leave it null.
	 */
	private Document document;
	private final Map<String, Object> properties = new HashMap<>();
	private final XmlSource parent;
	private final Element element;

	public XmlSource() {
		this(new Document());
	}

	public XmlSource(Document document) {
		this.document = document;
		this.parent = null;
		this.element = null;
	}

	/** A source over the given element of the parent's document. */
	protected XmlSource(XmlSource parent, Element element) {
		this.parent = parent;
		this.element = element;
	}

	public Document getDocument() {
		return parent != null ? parent.getDocument() : document;
	}

	public void setDocument(Document document) {
		if (parent != null)
			parent.setDocument(document);
		else
			this.document = document;
	}

	public Element getRootElement() {
		Document d = getDocument();
		// A new empty Document has no root, so this is null until a root is set.
		return d.hasRootElement() ? d.getRootElement() : null;
	}

	public Element getRoot() {
		return getRootElement();
	}

	/** The element collectors write into: the one given to forElement, else the root element. */
	public Element getElement() {
		return element != null ? element : getRootElement();
	}

	/** A source that writes into the given element and sees this source's properties. */
	public XmlSource forElement(Element element) {
		return new XmlSource(this, element);
	}

	/** The source this one was made from, or null. */
	protected XmlSource getParent() {
		return parent;
	}

	public void put(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * The named property, looked up here and then in the parents; null when absent, or an
	 * XmlException when it is required.
	 */
	public Object getProperty(String key, boolean required) {
		Object value = null;
		for (XmlSource s = this; s != null; s = s.parent) {
			// A key set here, even to null, hides the parents' value.
			if (s.properties.containsKey(key)) {
				value = s.properties.get(key);
				break;
			}
		}
		// A key found with a null value counts as absent, so a required lookup throws even though
		// the key is set.
		if (value != null)
			return value;
		if (required)
			throw new XmlException("Property '" + key + "' is not set");
		return null;
	}
}
