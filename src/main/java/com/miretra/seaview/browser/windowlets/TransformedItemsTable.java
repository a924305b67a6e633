/*
 * Shows, as a three-column table, the TransformedItem nodes in an XbSettings graph that report
 * isTransformed(): real name, transformed name and clash resolution. The columns are fixed in the
 * constructor. loadItems replaces the rows with the matches in the graph iterator's order, and a
 * null settings sets an empty row list.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.xb.TransformedItem;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ColumnTableModel;
import com.miretra.widgets.tables.FlagCellRenderer;
import com.miretra.widgets.tables.WidgetTable;

import java.util.ArrayList;
import java.util.List;

public class TransformedItemsTable extends WidgetTable {

	private final ColumnTableModel model = new ColumnTableModel(true);

	public TransformedItemsTable() {

		super(true);

		model.addColumn(new NameColumn(true, "Real name"));
		model.addColumn(new NameColumn(false, "Transformed name"));
		model.addColumn(new ClashColumn());

		this.setModel(model);

	}

	/**
	 * Node data that is not a TransformedItem, or is not transformed, is skipped, so every row the
	 * columns receive is a transformed TransformedItem.
	 */
	public void loadItems(XbSettings settings) {

		List l = new ArrayList();

		if (settings != null) {
			NodeIterator iter = settings.graph.nodeIterator();
			while (iter.hasNext()) {
				NodeKey nodeKey = iter.next();
				if (nodeKey.data instanceof TransformedItem) {
					if (((TransformedItem) nodeKey.data).isTransformed()) {
						l.add(nodeKey.data);
					}
				}
			}
		}

		this.model.setRows(l);

	}

	/**
	 * GUI column for displaying an item's real or transformed name
	 */
	public static class NameColumn extends ColumnSpec {

		/**
		 * One class serves both name columns: true selects getRealName, false selects
		 * getTransformedName.
		 */
		final boolean useRealName;

		public NameColumn(boolean useRealName, String name) {
			this.useRealName = useRealName;
			this.setHeader(name);
			this.setPreferredWidth(300);
			this.setValueClass(String.class);
		}

		@Override
		public Object computeValue(Object data) {
			// The cast relies on rows coming from loadItems, which adds only TransformedItem
			// instances.
			TransformedItem ti = (TransformedItem) data;
			return useRealName ? ti.getRealName() : ti.getTransformedName();
		}

	}

	/**
	 * Shows getClashResolution through a FlagCellRenderer in a column at most 80 pixels wide.
	 */
	private class ClashColumn extends ColumnSpec {

		ClashColumn() {
			super.setHeader("Clash resolved");
			super.setValueClass(String.class);
			super.setMaxWidth(80);
			super.setCellRenderer(new FlagCellRenderer());
		}

		@Override
		public Object computeValue(Object data) {
			TransformedItem ti = (TransformedItem) data;
			return ti.getClashResolution();
		}

	}

}
