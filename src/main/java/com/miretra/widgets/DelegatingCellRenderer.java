/*
 * Adapts either interface to LabelCellRenderer. A LabelRenderer goes straight to the superclass,
 * while a LabelProvider is wrapped in a CellLabelDecorator that forwards to it.
 */
package com.miretra.widgets;

import javax.swing.JLabel;

/**
 * {@link LabelCellRenderer} that lets a {@link LabelRenderer} or a {@link LabelProvider} set up each
 * cell's label.
 */
public class DelegatingCellRenderer extends LabelCellRenderer {

	public DelegatingCellRenderer(LabelRenderer renderer) {
		super(renderer);
	}

	public DelegatingCellRenderer(final LabelProvider provider) {
		// The wrapper keeps no state of its own; every decorate and textOf call reaches the
		// provider.
		super(new CellLabelDecorator() {
			@Override
			public void decorate(JLabel label, Object value, boolean selected) {
				provider.configureLabel(label, value, selected);
			}

			@Override
			public String textOf(Object value) {
				return provider.getText(value);
			}
		});
	}
}
