/*
 * Base for writers of XML content. Each process call adds to the element that an XmlSource writes
 * into. collectChildren runs the child collectors on a source narrowed to a given element.
 * Properties configure a collector; for example, isVerbose reads "verbose".
 */
package com.miretra.util.xml;

import com.miretra.util.properties.BasicPropertyMap;
import com.miretra.util.properties.PropertyMap;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Adds one kind of content to an {@link XmlSource}. A collector holds its own properties (such as
 * "verbose") and child collectors, which run on the element it writes.
 */
public abstract class Collector {

	private final PropertyMap properties = new BasicPropertyMap();
	/**
	 * Children run in the order they were added; getChildren returns this live list, not a copy.
	 */
	private final List<Collector> children = new ArrayList<>();

	public abstract void process(XmlSource source);

	public PropertyMap getProperties() {
		return properties;
	}

	public void addChild(Collector child) {
		children.add(child);
	}

	public List<Collector> getChildren() {
		return children;
	}

	/** The "verbose" property, or the given default when it is not set. */
	protected boolean isVerbose(boolean def) {
		return properties.getBoolean("verbose", def);
	}

	/** Runs the child collectors on a source that writes into the given element. */
	protected void collectChildren(XmlSource source, Element element) {
		// Children write into the given element, not into the element of the parent source.
		XmlSource child = source.forElement(element);
		for (Collector c : children)
			c.process(child);
	}

	/** Adds a new child element of the given name to parent and returns it. */
	protected Element addElement(Element parent, String name) {
		Element e = new Element(name);
		parent.addContent(e);
		return e;
	}

	/** Writes a value as an attribute of the element; a null value writes nothing. */
	protected void addValue(Element element, String name, Object value) {
		setAttribute(element, name, value);
	}

	protected void setAttribute(Element element, String name, Object value) {
		// A null value leaves any existing attribute unchanged.
		if (value != null)
			element.setAttribute(name, String.valueOf(value));
	}

	/**
	 * Hangs a result element under the element the source writes into, moving it there when it was
	 * built elsewhere (e.g. under the document root).
	 */
	protected void attachResults(XmlSource source, Element results) {
		Element target = source.getElement();
		// Nothing moves when there is no target, when results is already its child, or when
		// results is the target itself. The last check keeps an element from becoming its own
		// child.
		if (target == null || results.getParentElement() == target || results == target)
			return;
		// Detached first because jdom refuses to add content that still has a parent.
		results.detach();
		target.addContent(results);
	}
}
