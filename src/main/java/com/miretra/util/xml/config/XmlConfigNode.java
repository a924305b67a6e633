/*
 * Adds an owner to XmlNode and routes build through it: build calls initialize, which calls
 * setOwner, which stores the owner and then calls init. The owner is stored first so that init and
 * its overrides can read it through getOwner.
 */
package com.miretra.util.xml.config;

import org.jdom2.Element;

import com.miretra.util.xml.tree.XmlNode;

/**
 * An XML-configured node with an owner: setting the owner sets the node up through
 * {@link #init(Object)}.
 */
public abstract class XmlConfigNode extends XmlNode {

	private Object owner;

	/** The configuration element of this node (same as {@code element}). */
	protected final Element config;

	protected XmlConfigNode(Element element, XmlConfigNode parent) {
		super(element, parent);
		this.config = element;
	}

	/** Same as {@code childElement}: the first child element of the configuration with that name, or null. */
	protected Element getChildElement(String name) {
		return childElement(name);
	}

	/** Same as {@code addChild}: adds a child element to a configuration element and returns it. */
	protected Element createChild(Element parentElement, String name) {
		return addChild(parentElement, name);
	}

	public void setOwner(Object owner) {
		this.owner = owner;
		// Each call runs init again with the new owner.
		init(owner);
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	protected void initialize(Object source) {
		setOwner(source);
	}

	protected abstract void init(Object owner);
}
