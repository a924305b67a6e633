package com.miretra.util.xml.config;

import org.jdom2.Element;

/**
 * An XML-configured element of the user interface with a context (e.g. its controller): setting
 * the context sets the element up through {@link #configure(Object)}.
 */
public abstract class ConfigElement extends XmlConfigNode {

	protected ConfigElement(Element element, ConfigElement parent) {
		super(element, parent);
	}

	public void setContext(Object context) {
		setOwner(context);
	}

	public Object getContext() {
		return getOwner();
	}

	@Override
	protected void init(Object context) {
		configure(context);
	}

	protected abstract void configure(Object context);
}
