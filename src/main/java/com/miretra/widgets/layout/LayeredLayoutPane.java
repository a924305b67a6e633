/*
 * A JLayeredPane whose layout gives every child the pane's full bounds. One base component sits on
 * the default layer, and overlays go on layers counted up from it.
 */
package com.miretra.widgets.layout;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLayeredPane;

/**
 * A pane showing a base component with overlays stacked above it by level; every child fills the
 * pane.
 */
public class LayeredLayoutPane extends JLayeredPane {

	private Component base;

	public void setBaseComponent(Component c) {
		if (base != null) {
			// The old base is removed first; otherwise it would stay as a second full-size child
			// under the new one.
			remove(base);
		}
		base = c;
		add(c, JLayeredPane.DEFAULT_LAYER);
		revalidate();
	}

	/**
	 * Adds a component above the base; higher levels are shown above lower ones.
	 */
	public void addOverlay(Component c, int level) {
		// The level is an offset from DEFAULT_LAYER, which is 0, so level 100 goes on layer 100.
		add(c, Integer.valueOf(JLayeredPane.DEFAULT_LAYER.intValue() + level));
		revalidate();
	}

	@Override
	public void doLayout() {
		for (Component c : getComponents()) {
			c.setBounds(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// With an explicit size or no base, the layered pane's own computation is used; otherwise
		// the base alone decides.
		if (isPreferredSizeSet() || base == null) {
			return super.getPreferredSize();
		}
		return base.getPreferredSize();
	}
}
