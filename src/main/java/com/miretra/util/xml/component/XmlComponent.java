/*
 * Root ConfigElement with no parent. Its set-up, reached through build or setContext, runs
 * createChildren and then marks the component initialized. show refuses to run before that, then
 * passes the settings down the node tree through reset.
 */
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

	private boolean initialized;

	@Override
	protected void configure(Object context) {
		createChildren(context);
		// Set only after createChildren returns, so a failure there leaves show refusing to run.
		initialized = true;
	}

	/** Throws IllegalStateException while the children are not created yet (before initialize). */
	protected void checkInitialized() {
		if (!initialized)
			throw new IllegalStateException(getClass().getSimpleName() + " is not initialized");
	}

	/** Shows the component with the given settings (null: its defaults), which its parts are given. */
	public void show(Object settings) {
		checkInitialized();
		reset(settings);
	}

	protected abstract void createChildren(Object context);
}
