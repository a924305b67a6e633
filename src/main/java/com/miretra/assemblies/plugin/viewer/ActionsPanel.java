/*
 * Shows the build actions recorded for one document in a single-selection table, under a one-line
 * HTML count. refresh looks up the document's build data by key, hands its action list to the
 * column model as rows and rewrites the count. Each row's cell value is the action itself. Each
 * column chooses the text through decorateLabel and the ordering through getSortKey, while the
 * shared renderer greys actions that were not last applied.
 */
package com.miretra.assemblies.plugin.viewer;

import com.miretra.assemblies.plugin.BuildDataFactory;
import com.miretra.foundation.restructuring.api.IAction;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ColumnTableModel;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class ActionsPanel extends JPanel
{
	/**
	 * The column constructors read these headers while the panel is being built, so changing them
	 * affects only panels created afterwards.
	 */
	public static String numberHeader = "#";
	public static String actionHeader = "Action";
	private final JPanel panel;
	private final JLabel summaryLabel;
	
	/**
	 * A field initializer creates the model before the constructor body runs, so initColumns can
	 * fill it before the table exists.
	 */
	protected final ColumnTableModel model =
			new ColumnTableModel(true);
	private final WidgetTable table;
	
	public ActionsPanel()
	{
		super(new GridLayout(1, 0));
		// Runs from the constructor, so a subclass override runs before that subclass's own field
		// initializers.
		initColumns();
		table = new WidgetTable(true);
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.panel = new JPanel(new BorderLayout());
		this.summaryLabel = new JLabel("");
		this.panel.add(summaryLabel, BorderLayout.NORTH);
		final JScrollPane pane = new JScrollPane(table);
		this.panel.add(pane, BorderLayout.CENTER);
		add(this.panel);
		// Paints the empty viewport area below the last row in the table's colour rather than the
		// default panel colour.
		pane.getViewport().setBackground(table.getBackground());
		setBackground(table.getBackground());
	}
	
	protected void initColumns()
	{
		this.model.addColumn(new ActionsPanel.ActionColumn(ActionsPanel.numberHeader));
		this.model.addColumn(new DescriptionColumn());
		// Sorting is set on position 0, which is the number column, the first one added above.
		this.model.setSorting(true, 0);
	}
	
	/**
	 * Replaces every row with the document's current action list and updates the count; revalidate
	 * and repaint make both show at once.
	 */
	public void refresh(String documentKey)
	{
		final com.miretra.assemblies.plugin.IBuildData instance = BuildDataFactory.getInstance(documentKey);
		final List actions = instance.getBuildActionsList();
		this.model.setRows(actions);
		this.summaryLabel.setText(buildSummary(actions));
		revalidate();
		repaint();
	}
	
	/**
	 * A null list gives an empty string, which blanks the label. Three actions give <html>Number
	 * of actions: 3</html>, and the html wrapper makes JLabel render it as HTML.
	 */
	private String buildSummary(final List<IAction> actions)
	{
		final StringBuffer buffer = new StringBuffer();
		if (actions != null) {
			buffer.append("<html>");
			buffer.append("Number of actions: ");
			buffer.append(actions.size());
			buffer.append("</html>");
		}
		return buffer.toString();
	}
	
	public class ActionColumn extends ColumnSpec
	{
		public ActionColumn(final String header)
		{
			setHeader(header);
			setPreferredWidth(30);
			setCellRenderer(new ActionCellRenderer());
		}
		
		@Override
		public Object computeValue(final Object source)
		{
			// The whole action is the cell value, so the renderer can read both its text and its
			// last-applied state; other row objects give null.
			return (source instanceof IAction) ? source
					: null;
		}
		
		@Override
		public String getDisplayText(final Object value)
		{
			return value.toString();
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			// Rows sort by action ID; DescriptionColumn keeps this key, so sorting on the
			// description column also orders by ID.
			if (source instanceof IAction)
				return ((IAction)source).getID();
			return null;
		}
		
		private class ActionCellRenderer extends DefaultTableCellRenderer
		{
			@Override
			public Component getTableCellRendererComponent(final JTable table,
					final Object value, final boolean selected,
					final boolean focused, final int row, final int column)
			{
				final JLabel cell = (JLabel)super
						.getTableCellRendererComponent(table, value, selected,
								focused, row, column);
				if (value instanceof IAction) {
					final IAction action = (IAction)value;
					// Dispatches to the owning column's decorateLabel, so one renderer shows
					// either the ID or the description.
					decorateLabel(cell, action);
					// Actions not applied last time are drawn light grey and applied ones black; a
					// selected row always gets white text.
					if (!action.wasLastApplied())
						cell.setForeground(selected ? Color.WHITE
								: Color.LIGHT_GRAY);
					else
						cell.setForeground(selected ? Color.WHITE : Color.BLACK);
				}
				else {
					cell.setText(value != null ? value.toString() : null);
					cell.setForeground(selected ? Color.WHITE : Color.BLACK);
				}
				return cell;
			}
		}
		
		protected void decorateLabel(final JLabel cell, final IAction action)
		{
			// Appending an empty string turns the ID into text, whatever its type.
			cell.setText(action.getID()+"");
		}
	}
	
	public class DescriptionColumn extends ActionsPanel.ActionColumn
	{
		public DescriptionColumn()
		{
			super(ActionsPanel.actionHeader);
			setPreferredWidth(1100);
			getSorter().setAscending(true);
		}
		
		@Override
		protected void decorateLabel(final JLabel cell, final IAction action)
		{
			cell.setText(action.getDescription());
		}
	}
}
