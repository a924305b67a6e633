/*
 * attachTo registers this one adapter as mouse, motion and wheel listener. A subclass overrides
 * only the callbacks it needs.
 */
package com.miretra.widgets;

import java.awt.Component;
import java.awt.event.MouseAdapter;

/**
 * Mouse adapter that attaches itself to a component, for clicks, moves and the wheel alike.
 */
public class MouseHandler extends MouseAdapter {

	public void attachTo(Component component) {
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
		component.addMouseWheelListener(this);
	}
}
