/*
 * The settings are made in the no-argument constructor, which subclasses here run implicitly
 * before their own.
 */
package com.miretra.widgets;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * A split pane with a thin divider and no border, redrawing continuously while dragged.
 */
public class SplitPane extends JSplitPane {

	public SplitPane() {
		setBorder(BorderFactory.createEmptyBorder());
		setDividerSize(5);
		setContinuousLayout(true);
	}

}
