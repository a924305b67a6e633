package com.miretra.util.xml.component;

import org.jdom2.Element;

import com.miretra.util.xml.config.ConfigElement;

/**
 * The root of an XML-configured user interface: {@link #initialize(Object)} creates its children
 * from its configuration through {@link #createChildren(Object)}.
 */
public abstract class XmlComponent extends ConfigElement {

	protected XmlComponent(Element settings) {
		super(settings, null);
	}

	@Override
	protected void configure(Object context) {
		createChildren(context);
	}

	protected abstract void createChildren(Object context);
}
