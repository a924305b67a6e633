/*
 * Each node registers itself in its parent's child list during construction, so the list follows
 * creation order and parents need not add their children. build only delegates to initialize, and
 * reset fans out recursively to every descendant unless a subclass overrides it.
 */
package com.miretra.util.xml.tree;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A node of a tree of parts configured by XML: it keeps its configuration element and its parent,
 * and joins the parent's children when made. {@link #build(Object)} sets the node up through
 * {@link #initialize(Object)}; {@link #reset(Object)} passes settings down to the children.
 */
public abstract class XmlNode {

	protected final Element element;
	private final XmlNode parent;
	private final List<XmlNode> children = new ArrayList<>();

	protected XmlNode(Element element, XmlNode parent) {
		this.element = element;
		this.parent = parent;
		// A null parent makes this node a root.
		if (parent != null)
			parent.children.add(this);
	}

	public Element getElement() {
		return element;
	}

	public XmlNode getParent() {
		return parent;
	}

	public int getChildCount() {
		return children.size();
	}

	public XmlNode getChild(int i) {
		// An index outside 0 to getChildCount()-1 throws IndexOutOfBoundsException.
		return children.get(i);
	}

	/** The first child element of the configuration with that name, or null. */
	protected Element childElement(String name) {
		// A node without a configuration element yields null rather than failing.
		return element != null ? element.getChild(name) : null;
	}

	/** Adds a child element to a configuration element and returns it. */
	protected Element addChild(Element parentElement, String name) {
		Element child = new Element(name);
		parentElement.addContent(child);
		return child;
	}

	/** Same as {@link #childElement(String)}. */
	protected Element getChildElement(String name) {
		return childElement(name);
	}

	/** Same as {@link #addChild(Element, String)}. */
	protected Element createChild(Element parentElement, String name) {
		return addChild(parentElement, name);
	}

	/** Sets the node up for the given source (e.g. its controller). */
	public void build(Object source) {
		initialize(source);
	}

	protected abstract void initialize(Object source);

	/** Applies settings to the node's parts: by default to each child in turn. */
	public void reset(Object settings) {
		// Iterates over a copy, so a child's reset can add or remove children of this node without
		// a ConcurrentModificationException.
		for (XmlNode c : new ArrayList<>(children))
			c.reset(settings);
	}
}
