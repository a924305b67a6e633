package com.miretra.util.xml;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * An XML document being built or read, with named properties (flags and objects) for the
 * collectors that work on it.
 */
public class XmlSource {

	private Document document;
	private final Map<String, Object> properties = new HashMap<>();

	public XmlSource() {
		this(new Document());
	}

	public XmlSource(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Element getRootElement() {
		return document.hasRootElement() ? document.getRootElement() : null;
	}

	public Element getRoot() {
		return getRootElement();
	}

	public void put(String key, Object value) {
		properties.put(key, value);
	}

	/** The named property; null when absent, or an XmlException when it is required. */
	public Object getProperty(String key, boolean required) {
		Object value = properties.get(key);
		if (value == null && required)
			throw new XmlException("Property '" + key + "' is not set");
		return value;
	}
}
