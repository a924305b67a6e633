/*
 * Shows a relation's elements as rows of a four-column table (from end, detail, to end, size) and
 * draws the table header itself. setRelationship rewrites the from and to headers and then loads
 * the rows. The header renderer draws whatever value each column holds, so a column that names a
 * single endpoint object shows that object's name and icon.
 */
package com.miretra.seaview.browser.common.relations;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.common.columns.DetailColumn;
import com.miretra.seaview.browser.common.columns.RelationColumn;
import com.miretra.seaview.browser.common.columns.SizeColumn;
import com.miretra.widgets.tables.WidgetTable;
import com.miretra.widgets.tables.WidgetTableModel;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RelationTablePanel implements TableCellRenderer {

	private final BrowserController controller;

	private final WidgetTableModel model;
	private final WidgetTable table;
	private final JScrollPane scrollPane;

	private final RelationColumn fromColumn, toColumn;
	private final DetailColumn detailColumn;

	private final TableCellRenderer defaultRenderer;

	/**
	 * The domain relation being represented
	 */

	private PairBase relationship;

	/**
	 * The <CODE>BrowserController</CODE> is required to construct the columns
	 * for this view.
	 */

	public RelationTablePanel(BrowserController controller) {

		this.controller = controller;

		fromColumn = new RelationColumn(new NodeTextRenderer(controller, true, false), (byte) 0);
		toColumn = new RelationColumn(new NodeTextRenderer(controller, true, false), (byte) 1);
		detailColumn = new DetailColumn(controller);
		SizeColumn sizeColumn = new SizeColumn(controller);

		// adjust the width of the to column to accomodate the size column

		toColumn.setPreferredWidth(toColumn.getPreferredWidth() - sizeColumn.getPreferredWidth());

		// Column order matters: index 0 and index 2 are the from and to headers that
		// setRelationship rewrites, and index 1 is the detail column that the header renderer
		// centers.
		model = new com.miretra.widgets.tables.WidgetTableModel(true);
		model.addColumn(fromColumn);
		model.addColumn(detailColumn);
		model.addColumn(toColumn);
		model.addColumn(sizeColumn);

		table = new com.miretra.widgets.tables.WidgetTable(true);
		table.setModel(model);

		scrollPane = table.createScrollPane();

		// The original header renderer must be read before this panel replaces it, because
		// getTableCellRendererComponent delegates to it; reading it afterwards would make the
		// renderer delegate to itself.
		defaultRenderer = table.getTableHeader().getDefaultRenderer();
		table.getTableHeader().setDefaultRenderer(this);

	}

	public JComponent getComponent() {
		return scrollPane;
	}

	public JTable getTable() {
		return table;
	}

	public void addMouseListener(MouseListener ml) {
		table.addMouseListener(ml);
	}

	public PairBase getRelationship() {
		return relationship;
	}

	/**
	 * Returns the row objects in the order of table.getSelectedRows(), or an empty list when no
	 * row is selected.
	 */
	public List getSelectedObjects() {

		List al = new ArrayList();

		int[] selectedRows = table.getSelectedRows();
		if (selectedRows != null)
			for (int r = 0; r < selectedRows.length; r++) {
				al.add(table.getObjectAtRow(selectedRows[r]));
			}

		return al;

	}

	public void setRelationship(PairBase relationship) {

		this.relationship = relationship;

		// update the header of the relation columns

		updateColumnHeader(relationship, (byte) 0, fromColumn, 0, "From");
		updateColumnHeader(relationship, (byte) 1, toColumn, 2, "To");

		// A null relationship passes null rows to the model.
		List al = relationship == null ? null : relationship.getElements();

		model.setRows(al);

		table.getTableHeader().repaint();

	}

	/**
	 * Picks the header of one relation end. A null or unspecified relation gives staticText.
	 * Otherwise the endpoints decide: none gives "<any>", two or more give staticText, and exactly
	 * one becomes the header value itself.
	 */
	private void updateColumnHeader(PairBase relation, byte end, RelationColumn column, int column2, String staticText) {

		// Clears the view context on every call so that the parent of an earlier single endpoint
		// does not carry over to the next relation.
		column.getRenderer().setViewContext(null);

		if (relation == null || relation.isUnspecified()) {

			table.getColumnModel().getColumn(column2).setHeaderValue(staticText);

		} else {

			HiViewObject[] nodes = relation.getEndpoints(end);

			if (nodes.length == 0) {

				table.getColumnModel().getColumn(column2).setHeaderValue("<any>");

			} else if (nodes.length > 1) {

				table.getColumnModel().getColumn(column2).setHeaderValue(staticText);

			} else {

				// The object itself is stored rather than its name, so this class's header
				// renderer can add its icon.
				table.getColumnModel().getColumn(column2).setHeaderValue(nodes[0]);

				// A non-top-level endpoint sets its parent as the view context of the column's
				// renderer.
				if (!nodes[0].isTopLevel())
					column.getRenderer().setViewContext(nodes[0].getParentObject());

			}

		}

	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		Icon icon = null;
		// Plain values such as "From" or "<any>" pass through unchanged with a null icon. That
		// null clears any icon a previous column left on the shared label.
		if (value instanceof HiViewObject) {
			HiViewObject node = (HiViewObject) value;
			value = node.getName(false);
			icon = controller.getBrowser().getIcons().iconFor(node);
		}

		Component c = defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (c instanceof JLabel) {

			((JLabel) c).setIcon(icon);

			if (column == 1)
				((JLabel) c).setHorizontalAlignment(JLabel.CENTER);
			else
				((JLabel) c).setHorizontalAlignment(JLabel.LEFT);

		}

		return c;

	}

}
