/*
 * Builds, for tangles and clusters alike, a single-selection table with an items column and a size
 * column over its own list model, and puts each table in a tab. Subclasses react in
 * onSelectionChanged and read the current pick with getSelectedItem, which looks only at the table
 * of the tab shown. showLevel replaces the rows of both tables together.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.seaview.browser.slices.LevelInfo;
import com.miretra.seaview.browser.slices.LevelSelection;
import com.miretra.widgets.table.ScrollableTable;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ListTableModel;

import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

/**
 * Two tabs with the tangles and the clusters of a level, one table each. A change of the
 * selected row or of the tab is told to {@link #onSelectionChanged()}.
 */
public abstract class TabPanelBase extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/** The tangles table, then the clusters table. */
	protected final ScrollableTable[] tables = new ScrollableTable[2];

	private final ListTableModel[] models = new ListTableModel[2];

	protected TabPanelBase() {
		String[] titles = { "Tangles", "Clusters" };
		// Index 0 is the tangles and index 1 the clusters throughout, in titles, models and tables
		// alike.
		for (int i = 0; i < 2; i++) {
			models[i] = new ListTableModel(false);
			models[i].addColumn(new GroupColumn());
			models[i].addColumn(new SizeColumn());
			tables[i] = new ScrollableTable(false);
			tables[i].setModel(models[i]);
			tables[i].getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tables[i].getSelectionModel().addListSelectionListener(e -> {
				// Events while the selection is still adjusting, as during a drag, are skipped, so
				// a subclass hears one change per finished pick.
				if (!e.getValueIsAdjusting())
					onSelectionChanged();
			});
			addTab(titles[i], tables[i].getScrollPane());
		}
		// Switching tabs changes what getSelectedItem returns, so it is reported like a change of
		// row.
		addChangeListener(e -> onSelectionChanged());
	}

	/** Shows the tangles and clusters of the level; null empties the tables. */
	public void showLevel(LevelInfo level) {
		// One shared empty list serves both tables when the level is null.
		List<LevelSelection> none = Collections.emptyList();
		models[0].setRows(level == null ? none : level.getTangles());
		models[1].setRows(level == null ? none : level.getClusters());
	}

	/** The group selected in the table of the shown tab, or null. */
	public Object getSelectedItem() {
		int tab = getSelectedIndex();
		// JTabbedPane gives -1 when no tab is selected.
		if (tab < 0)
			return null;
		ScrollableTable table = tables[tab];
		int row = table.getSelectedRow();
		// A row of -1 means nothing is selected in that table.
		return row < 0 ? null : table.getObjectAtRow(row);
	}

	protected abstract void onSelectionChanged();

	private static final class GroupColumn extends ColumnSpec {
		GroupColumn() {
			setName("Items");
		}

		@Override
		public Object computeValue(Object row) {
			// The group's own toString is the text shown in the column.
			return String.valueOf(row);
		}
	}

	private static final class SizeColumn extends ColumnSpec {
		SizeColumn() {
			setName("#");
			// Width and maximum are both 40 pixels, so the count column stays narrow and the items
			// column takes the remaining width.
			setPreferredWidth(40);
			setMaxWidth(40);
		}

		@Override
		public Object computeValue(Object row) {
			// The size comes from each LevelSelection; the cast fails for a row of any other type.
			return ((LevelSelection) row).size();
		}
	}
}
