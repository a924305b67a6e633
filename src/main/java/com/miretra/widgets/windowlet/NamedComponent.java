/*
 * Adapts a given component and name to Windowlet, with the name as the title, and remembers the id
 * the frame assigns.
 */
package com.miretra.widgets.windowlet;

import java.awt.Component;

/**
 * A windowlet made of a plain component and a name, which is its title.
 */
public class NamedComponent implements Windowlet {

	private final Component component;

	private final String name;

	private String frameId;

	public NamedComponent(Component component, String name) {
		this.component = component;
		this.name = name;
	}

	@Override
	public Component getComponent() {
		return component;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public void setFrameId(String id) {
		// Only stores the id; getFrameId returns null until the frame has called this.
		this.frameId = id;
	}

	public String getFrameId() {
		return frameId;
	}
}
