/*
 * Holds the invoking component and the point in final fields. PopupSupport makes one for each menu
 * it builds, and PopupProvider makes one from an event's menu coordinates.
 */
package com.miretra.widgets.popup;

import java.awt.Component;
import java.awt.Point;

/**
 * Where a popup menu was asked for: the component it pops up on and the point in it.
 */
public class PopupContext {

	private final Component invoker;

	private final Point point;

	public PopupContext(Component invoker, Point point) {
		this.invoker = invoker;
		this.point = point;
	}

	public Component getInvoker() {
		return invoker;
	}

	public Point getPoint() {
		return point;
	}

}
