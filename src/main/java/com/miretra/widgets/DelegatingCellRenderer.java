package com.miretra.widgets;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that lets a {@link LabelRenderer} or a {@link LabelProvider} set up each
 * cell's label.
 */
public class DelegatingCellRenderer extends DefaultTableCellRenderer implements LabelledCellRenderer {

	private final LabelRenderer renderer;

	private final LabelProvider provider;

	public DelegatingCellRenderer(LabelRenderer renderer) {
		this.renderer = renderer;
		this.provider = null;
	}

	public DelegatingCellRenderer(LabelProvider provider) {
		this.renderer = null;
		this.provider = provider;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		setIcon(null);
		configureLabel(this, value, isSelected);
		return this;
	}

	public void configureLabel(JLabel label, Object value, boolean isSelected) {
		if (renderer != null) {
			renderer.render(label, value, isSelected);
		} else {
			label.setText(provider.getText(value));
			provider.configureLabel(label, value, isSelected);
		}
	}

	public String toText(Object value) {
		return renderer != null ? renderer.getText(value) : provider.getText(value);
	}

}
