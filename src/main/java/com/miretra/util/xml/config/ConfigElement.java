/*
 * Ties XmlConfigNode's owner to a context: setContext stores it and triggers init, which this
 * class forwards to configure for subclasses to implement. It also checks how many children of a
 * name its configuration element has.
 */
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

	/** The options the element keeps its settings in. */
	private com.miretra.util.properties.Options optionsManager;

	public void setOptionsManager(com.miretra.util.properties.Options options) {
		this.optionsManager = options;
	}

	/**
	 * The child elements of the given name, between min and max of them; else a ConfigException
	 * with the given message.
	 */
	@SuppressWarnings("unchecked")
	protected java.util.List<Element> getRequiredChildren(String name, int min, int max, String message) {
		// jdom2 returns a live list, so changes to it change the element's children.
		java.util.List<Element> list = element.getChildren(name);
		// Both bounds are inclusive, e.g. min 1 and max 1 reject zero or two children.
		if (list.size() < min || list.size() > max)
			throw new ConfigException(message);
		return list;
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
