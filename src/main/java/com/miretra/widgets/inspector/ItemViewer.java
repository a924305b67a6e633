/*
 * Lists a node's items in a single headerless column that shows each item itself and sorts rows by
 * the item's text.
 */
package com.miretra.widgets.inspector;

import com.miretra.foundation.hgraph.HGNode;
import com.miretra.widgets.table.DataColumn;
import com.miretra.widgets.workspace.WorkspaceManager;

import java.util.Collection;

import javax.swing.table.DefaultTableCellRenderer;

public class ItemViewer extends TableViewer {

	public ItemViewer(WorkspaceManager wm, boolean hasColumns) {
		super(wm);

		if (hasColumns) {
			itemModel.addColumn(new ItemColumn(this));
			table.setModel(itemModel);
			table.setTableHeader(null);
		}

	}

	@Override
	protected Collection itemsFor(HGNode node) {
		return node.getContents().getItems();
	}

	public class ItemColumn extends DataColumn {

		public ItemColumn(TableViewer viewer) {
			setTitle("Item");
			setPreferredWidth(400);

			setCellRenderer(new DefaultTableCellRenderer());
		}

		@Override
		public Object getValue(Object value) {
			return value;
		}

		@Override
		public Comparable getSortKey(Object value) {
			// Sorting compares String.valueOf of the item, so rows order by the text the default
			// renderer shows, and a null item sorts as "null".
			return String.valueOf(value);
		}

	}

}
