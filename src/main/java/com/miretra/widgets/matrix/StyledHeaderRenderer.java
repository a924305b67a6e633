/*
 * Wraps another LabelRenderer for matrix headers, adding bold for the selected item and falling
 * back to the item's string when there is no delegate.
 */
package com.miretra.widgets.matrix;

import com.miretra.widgets.LabelRenderer;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Draws the items of a matrix header: the delegate gives each label its text, icon and colour,
 * and the item of the selected row or column is shown in bold.
 */
public class StyledHeaderRenderer implements LabelRenderer {

	private LabelRenderer delegate;

	public void setDelegate(LabelRenderer delegate) {
		this.delegate = delegate;
	}

	@Override
	public void render(JLabel label, Object value, boolean selected) {
		if (delegate != null)
			delegate.render(label, value, false);
		else
			label.setText(String.valueOf(value));
		// deriveFont with a style keeps the size the delegate set.
		label.setFont(label.getFont().deriveFont(selected ? Font.BOLD : Font.PLAIN));
	}

	@Override
	public String getText(Object value) {
		return delegate != null ? delegate.getText(value) : String.valueOf(value);
	}
}
