/*
 * Factory for Swing table renderers that swap model nodes for their names before the default
 * renderer draws them. Optionally the renderer adds a tooltip with the node's type name.
 */
package com.miretra.foundation.hiView;

import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderers for model nodes.
 */
public final class NodeCellRenderers {

	private NodeCellRenderers() {
	}

	/**
	 * A table cell renderer showing model nodes by name: the qualified name when qualified is
	 * set, with a tooltip giving the kind when detailed is set.
	 */
	public static TableCellRenderer create(final boolean qualified, final boolean detailed) {
		return new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Object text = value;
				String tip = null;
				// Values that are not model nodes pass through unchanged, so the default renderer
				// shows their string form.
				if (value instanceof HiViewObject) {
					HiViewObject node = (HiViewObject) value;
					text = qualified ? node.getQualifiedName(true) : node.getName();
					// The tip is the type name, a space and the qualified name, for example "class
					// a.b.C".
					tip = detailed ? node.getTypeName() + " " + node.getQualifiedName(true) : null;
				}
				// Passing the replaced text to super keeps the default selection and focus
				// styling.
				super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
				// Set on every call, so a null tip clears one left from an earlier cell, since the
				// same component is reused for each cell.
				setToolTipText(tip);
				return this;
			}
		};
	}
}
