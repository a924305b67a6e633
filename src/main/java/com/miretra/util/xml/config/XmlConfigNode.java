package com.miretra.util.xml.config;

import org.jdom2.Element;

import com.miretra.util.xml.tree.XmlNode;

/**
 * An XML-configured node with an owner: setting the owner sets the node up through
 * {@link #init(Object)}.
 */
public abstract class XmlConfigNode extends XmlNode {

	private Object owner;

	protected XmlConfigNode(Element element, XmlConfigNode parent) {
		super(element, parent);
	}

	public void setOwner(Object owner) {
		this.owner = owner;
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
