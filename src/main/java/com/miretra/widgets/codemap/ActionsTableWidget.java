/*
 * Shows the actions of a BuildResult in a table with an id column and a description column.
 * Actions that cannot be applied are drawn in light gray. setData copies the result's action list
 * into the table model. It then sets a status line giving the action count and its change since
 * the previous call, or the result's error text.
 */
package com.miretra.widgets.codemap;

import com.miretra.foundation.restructuring.api.Action;
import com.miretra.foundation.restructuring.api.ActionList;
import com.miretra.foundation.restructuring.api.ActionLists;
import com.miretra.seaview.AppFactory;
import com.miretra.widgets.tables.ColumnSpec;
import com.brivimex.api.data.BuildResult;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ActionsTableWidget extends CouplingTableWidget {

	public ActionsTableWidget(JButton bt_showlog, HashMap<String,Icon> filter_icons, CodemapTableListener tableListener) {
		super(filter_icons, tableListener);
		message.setText(" ");
	}

	protected void addColumns() {
		tablemodel.addColumn(new IndexColumn());
		tablemodel.addColumn(new ActionColumn("Action"));
		tablemodel.setSorting(true, 3);
	}

	public void setData(BuildResult s101buildresult) {
		currentBuildResult = s101buildresult;
		// filterActions must run before updateStyledText, since it sets the counts the message
		// uses.
		tablemodel.setRows(filterActions(s101buildresult));
		updateStyledText(s101buildresult, false);
		revalidate();
		repaint();
	}

	protected void updateStyledText(BuildResult result, boolean filtered) {
		if (result != null && result.getError() != null) {
			message.setText(result.getError());
		} else {
			// For example, a previous count of 10 and a new count of 13 give "Number of Actions:
			// 13 (+3)"; equal counts add nothing.
			String str = "Number of Actions: " + totalCount;
			if (totalCount > lastTotalCount) {
				str = str + " (+" + (totalCount - lastTotalCount) + ")";
			} else if (totalCount < lastTotalCount) {
				str = str + " (-" + (lastTotalCount - totalCount) + ")";
			}
			message.setText(str);
		}
	}

	protected ArrayList<Action> filterActions(BuildResult result) {
		newCount = 0;
		worseCount = 0;
		ArrayList<Action> actions = new ArrayList();
		// The old total is saved before the new list is read, so the message compares against the
		// previous call.
		lastTotalCount = totalCount;
		if (result != null) {
			ActionLists al = result.getActions();
			if (al != null) {
				ActionList actionList = al.getList();
				if (actionList != null) {
					List<Action> _actions = actionList.getList();
					if (_actions != null) {
						actions.addAll(_actions);
						// When the result, its lists or the action list are null, totalCount keeps
						// its old value, so the message repeats the last count with no change
						// shown.
						totalCount = _actions.size();
					}
				}
			}
		}
		return actions;
	}

	public class ActionColumn extends ColumnSpec {

		public ActionColumn(String label) {
			setHeader(label);
			setPreferredWidth(800);
			setCellRenderer(new ActionCellRenderer());
			setTooltipText("");
			getSorter().setActive(false);
		}

		/**
		 * The display style is read from the application's model settings on each call, so the
		 * text follows the current setting.
		 */
		public String getDisplayText(Object o) {
			if (o != null && (o instanceof Action))
				return ((Action) o).getDisplayDescription(AppFactory.getInstance().getModelSettings().getDisplayStyle());
			else
				return "";
		}

		protected void renderLabel(JTable table, JLabel cell, Action action, boolean alt) {
			StringBuffer name = new StringBuffer();
			
			name.append(action.getDisplayDescription(AppFactory.getInstance().getModelSettings().getDisplayStyle()));

			cell.setHorizontalAlignment(SwingConstants.LEFT);
			// Only the exact status "Can be applied" counts as applicable; any other status is
			// drawn struck through in light gray.
			if (action.getCanApply().equals("Can be applied")) {
				cell.setText(name.toString());
				cell.setForeground(alt ? table.getSelectionForeground() : table.getForeground());
			} else {
				// Actions that cannot be applied are shown struck through
				cell.setText("<html><strike>" + name.toString() + "</strike><html>");
				cell.setForeground(Color.LIGHT_GRAY);
			}
		}

		/**
		 * Rows sort by the same description the column shows; non-Action values give a null key.
		 */
		public Comparable getSortKey(Object o) {
			if (o instanceof Action) {
				return ((Action) o).getDisplayDescription(AppFactory.getInstance().getModelSettings().getDisplayStyle());
			}
			return null;
		}

		public Object computeValue(Object o) {
			// The cell value is the Action itself, so the renderer can read its id, description
			// and status.
			if (o instanceof Action)
				return o;            
            else
				return null;
		}

		private class ActionCellRenderer extends DefaultTableCellRenderer {

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value instanceof Action) {
					Action action = (Action) value;
					// renderLabel is called on the owning column, so an IndexColumn's override
					// shows the id while reusing this renderer.
					renderLabel(table, cell, action, isSelected);
				} else {
					// Non-Action cells fall back to plain text in the table's colours, with the
					// icon cleared.
					cell.setText((value != null) ? value.toString() : null);
					cell.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
					cell.setIcon(null);
				}
				if (cell != null)
					cell.setToolTipText("");
				return cell;
			}
		}

	}

	public class IndexColumn extends ActionColumn {

		public IndexColumn() {
			super(" # ");
			setPreferredWidth(10);
			setTooltipText("");
			getSorter().setActive(false);
		}

		protected void renderLabel(JTable table, JLabel label, Action action, boolean isSelected) {
			StringBuffer name = new StringBuffer();
            
			name.append(action.getId());

			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setText(name.toString());
			// The constant comes first, so a null status is drawn in light gray rather than
			// throwing.
			if ("Can be applied".equals(action.getCanApply()))
				label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			else
				label.setForeground(Color.LIGHT_GRAY);
		}

		public Comparable getSortKey(Object o) {
			if (o instanceof Action) {
				// Sorts by the description, not the id, the same key as the Action column.
				return ((Action) o).getDisplayDescription (AppFactory.getInstance().getModelSettings().getDisplayStyle());
			}
			return null;
		}
	}

}
