/*
 * Adds attach as an alias for attachTo, for attaching this one handler to each component.
 */
package com.miretra.widgets;

import java.awt.Component;

/**
 * {@link MouseHandler} attached to several components at once, so a click on any of them reaches
 * the same handler.
 */
public class ClickTarget extends MouseHandler {

	public void attach(Component component) {
		attachTo(component);
	}
}
