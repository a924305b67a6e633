/*
 * Builds a panel with a status label on top and a scrolling WidgetTable of build issues below.
 * setData is the single entry point for each load: filterIssues picks the rows and rolls the
 * counts, updateStyledText words the label from those counts, and then the first-load flag is
 * cleared. Subclasses supply the columns through addColumns and usually extend CouplingColumn,
 * whose renderer reads the widget's isFirstRefresh before highlighting grown measures in red.
 * Mouse clicks resolve to the row object and go to the optional listener as a single or a double
 * click.
 */
package com.miretra.widgets.codemap;

import com.brivimex.api.data.BuildIssue;
import com.brivimex.api.data.BuildIssues;
import com.brivimex.api.data.BuildResult;
import com.miretra.widgets.table.ColumnSpec;
import com.miretra.widgets.tables.ListTableModel;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A codemap table of build issues under a status line. Subclasses give the columns, pick the issues
 * they list and word the status line; the counts of the last two loads are kept so the line can
 * show the change. Clicks on a row go to the table listener with the row's object.
 */
public abstract class CouplingTableWidget extends JPanel {

	/** Icons by name (e.g. "CLASS_IMAGE"), for the rows. */
	protected final HashMap<String, Icon> iconHashMap;

	protected final CodemapTableListener listener;

	protected final ListTableModel tablemodel = new ListTableModel(true);

	protected final WidgetTable table = new WidgetTable(true);

	/** The status line above the table. */
	protected final JLabel message = new JLabel(" ");

	protected int totalCount = 0;

	protected int lastTotalCount = 0;

	/** Issues new since the last load. */
	protected int newCount = 0;

	/** Issues whose measure grew since the last load. */
	protected int worseCount = 0;

	/** True until the first load is shown; changes are not shown for it. */
	protected boolean isFirstRefresh = true;

	protected BuildResult currentBuildResult;

	public CouplingTableWidget(HashMap<String, Icon> iconMap, CodemapTableListener listener) {
		super(new BorderLayout());
		// A null map is replaced by an empty one, so lookups never need a null check.
		this.iconHashMap = iconMap != null ? iconMap : new HashMap<String, Icon>();
		this.listener = listener;
		// Runs while this constructor is still in progress, before the model is set on the table
		// and before any subclass field initializers run, so addColumns may rely only on fields
		// declared here.
		addColumns();
		table.setModel(tablemodel);
		message.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(message, BorderLayout.NORTH);
		add(table.createScrollPane(), BorderLayout.CENTER);
		table.addMouseListener(new RowClicks());
	}

	/** Adds the columns of the table to {@link #tablemodel}. */
	protected abstract void addColumns();

	/**
	 * The issues listed, out of all those of a load, and the counts. By default every issue is
	 * listed.
	 */
	protected ArrayList<BuildIssue> filterIssues(BuildIssues issues) {
		// The previous total is saved before the new one is set, because updateStyledText compares
		// the two; overriders must keep this order.
		lastTotalCount = totalCount;
		ArrayList<BuildIssue> listed = new ArrayList<BuildIssue>();
		// A null set or a null issue list gives an empty table and a total of 0.
		if (issues != null && issues.getIssues() != null) {
			listed.addAll(issues.getIssues());
		}
		totalCount = listed.size();
		return listed;
	}

	/**
	 * Words the status line for a load: the total, and after the first load its change.
	 */
	protected void updateStyledText(BuildIssues issues, boolean firstRefresh) {
		String text = "Total: " + totalCount;
		// Example: a previous total of 10 and a new one of 13 give "Total: 13 (+3)"; 13 after 13
		// gives just "Total: 13".
		if (!firstRefresh && totalCount != lastTotalCount) {
			text += totalCount > lastTotalCount ? " (+" + (totalCount - lastTotalCount) + ")"
					: " (-" + (lastTotalCount - totalCount) + ")";
		}
		message.setText(text);
	}

	/**
	 * Shows the issues of a load and its status line.
	 */
	public void setData(BuildIssues issues) {
		// filterIssues must run before updateStyledText, which reads the counts it sets.
		tablemodel.setRows(filterIssues(issues));
		updateStyledText(issues, isFirstRefresh);
		// Cleared only after the label is worded, so the label for the first load never shows a
		// change.
		isFirstRefresh = false;
		revalidate();
		repaint();
	}

	public int getTotalCount() {
		return totalCount;
	}

	public JTable getTable() {
		return table;
	}

	private class RowClicks extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (listener == null) {
				return;
			}
			int row = table.rowAtPoint(e.getPoint());
			// A click below the last row gives -1 and is ignored.
			if (row < 0) {
				return;
			}
			Object o = table.getObjectAtRow(row);
			// Only a click count of exactly two counts as a double click; a third click in the
			// same burst is reported as a single click.
			if (e.getClickCount() == 2) {
				listener.tableRowDoubleClick(o);
			} else {
				listener.tableRowSingleClick(o);
			}
		}
	}

	/**
	 * A column showing one build issue per row, drawn by {@link #renderLabel(JLabel, BuildIssue)}.
	 * With highlightChanges, issues whose measure grew since the last load are shown in red.
	 */
	public abstract class CouplingColumn extends ColumnSpec {

		/**
		 * Subclasses may turn this off for each column.
		 */
		protected boolean highlightChanges = true;

		public CouplingColumn(String title) {
			setTitle(title);
			setRenderer(new IssueRenderer());
		}

		@Override
		public Object getValue(Object row) {
			// The cell value is the issue itself, so the renderer gets the whole issue and
			// renderLabel picks what to show.
			return row instanceof BuildIssue ? row : null;
		}

		protected abstract void renderLabel(JLabel label, BuildIssue issue);

		private class IssueRenderer extends DefaultTableCellRenderer {

			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(t, value, isSelected,
						hasFocus, row, column);
				// The renderer's label is reused for every cell, so the icon and colour set for
				// the previous cell are cleared here.
				label.setIcon(null);
				label.setForeground(isSelected ? t.getSelectionForeground() : t.getForeground());
				if (value instanceof BuildIssue) {
					BuildIssue issue = (BuildIssue) value;
					renderLabel(label, issue);
					// Selected rows keep the selection colour. Only a delta above zero turns the
					// text red; a zero, negative or missing delta does not.
					if (highlightChanges && !isFirstRefresh && !isSelected
							&& issue.getMeasureDelta() != null && issue.getMeasureDelta().intValue() > 0) {
						label.setForeground(Color.RED);
					}
				}
				return label;
			}
		}
	}
}
