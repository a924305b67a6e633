/*
 * Lists a document's build layering violations in a sortable, single-selection table, with columns
 * for diagram, source, weight, target and whether the violation is new. refresh fetches the
 * violations by document key, sets them as the model's rows and rewrites the HTML count. Every
 * column derives from ViolationColumn and shares its renderer, which colours new violations with
 * the first graph colour. The From and To columns are the same class, told apart by comparing
 * their header with the static labels.
 */
package com.miretra.assemblies.plugin.viewer;

import com.miretra.assemblies.plugin.BuildDataFactory;
import com.miretra.foundation.layering.runtime.api.IViolation;
import com.miretra.widgets.graphview.GraphColors;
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

public class ViolationsPanel extends JPanel
{
	/**
	 * The From and To columns are found by comparing their header with these fields at render and
	 * sort time. If either field is reassigned after the columns exist, that column falls back to
	 * the default renderer text and a null sort key.
	 */
	public static String fromLabel = "From";
	public static String toLabel = "To";
	private final JPanel panel;
	private final JLabel summaryLabel;
	
	/**
	 * A field initializer creates the model before the constructor body, so initColumns can add
	 * columns before the table is built.
	 */
	protected final ColumnTableModel model =
			new ColumnTableModel(true);
	private final WidgetTable table;
	
	public ViolationsPanel()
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
		// Paints the empty viewport area below the rows in the table's colour.
		pane.getViewport().setBackground(table.getBackground());
		setBackground(table.getBackground());
	}
	
	protected void initColumns()
	{
		this.model.addColumn(new ViolationsPanel.DiagramColumn());
		this.model.addColumn(new ViolationsPanel.ViolationColumn(fromLabel));
		this.model.addColumn(new ViolationsPanel.WeightColumn());
		this.model.addColumn(new ViolationsPanel.ViolationColumn(toLabel));
		this.model.addColumn(new IsNewColumn());
		// Sorting is set on position 4, the new-flag column, whose sorter is descending, so new
		// violations come first.
		this.model.setSorting(true, 4);
	}
	
	/**
	 * Replaces every row with the document's current violations and updates the count; revalidate
	 * and repaint show the change at once.
	 */
	public void refresh(String documentKey)
	{
		final com.miretra.assemblies.plugin.IBuildData instance = BuildDataFactory.getInstance(documentKey);
		final List violations = instance.getBuildViolations();
		this.model.setRows(violations);
		this.summaryLabel.setText(buildSummary(violations));
		revalidate();
		repaint();
	}
	
	/**
	 * A null list gives an empty label. Five violations give <html>Number of violations: 5</html>.
	 */
	private String buildSummary(final List<IViolation> violations)
	{
		final StringBuffer buffer = new StringBuffer();
		if (violations != null) {
			buffer.append("<html>");
			buffer.append("Number of violations: ");
			buffer.append(violations.size());
			buffer.append("</html>");
		}
		return buffer.toString();
	}
	
	public class ViolationColumn extends ColumnSpec
	{
		public ViolationColumn(final String header)
		{
			setHeader(header);
			setPreferredWidth(600);
			// Every subclass calls this constructor, so every column shares this renderer and its
			// colouring of new violations.
			setCellRenderer(new ViolationColumn.ViolationCellRenderer());
		}
		
		@Override
		public Object computeValue(final Object source)
		{
			// The whole violation is the cell value, so the renderer can read both its ends and
			// its new flag.
			return (source instanceof IViolation) ? source
					: null;
		}
		
		@Override
		public String getDisplayText(final Object value)
		{
			return value.toString();
		}
		
		private class ViolationCellRenderer extends DefaultTableCellRenderer
		{
			@Override
			public Component getTableCellRendererComponent(final JTable table,
					final Object value, final boolean selected,
					final boolean focused, final int row, final int column)
			{
				final JLabel cell = (JLabel)super
						.getTableCellRendererComponent(table, value, selected,
								focused, row, column);
				if (value instanceof IViolation) {
					final IViolation violation = (IViolation)value;
					decorateLabel(cell, violation);
					// New violations take the first graph colour and old ones black; selected rows
					// use white whatever their state.
					if (violation.isNew())
						cell.setForeground(selected ? Color.WHITE
								: GraphColors.colors[0]);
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
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			if (source instanceof IViolation) {
				final IViolation violation = (IViolation)source;
				// Sort keys are joined text: the From column orders by source, then target, then
				// weight as text. With equal ends, weight 10 (key ab10) therefore sorts before
				// weight 9 (key ab9).
				if (getHeader().equals(fromLabel))
					return violation.getFrom() + violation.getTo()
							+ violation.getWeight();
				if (getHeader().equals(toLabel))
					return violation.getTo() + violation.getFrom()
							+ violation.getWeight();
			}
			return null;
		}
		
		protected void decorateLabel(final JLabel cell,
				final IViolation violation)
		{
			// The header picks which end to show; a header matching neither label keeps the text
			// the default renderer set.
			if (getHeader().equals(fromLabel))
				cell.setText(violation.getFrom());
			if (getHeader().equals(toLabel))
				cell.setText(violation.getTo());
		}
	}
	
	public class WeightColumn extends ViolationsPanel.ViolationColumn
	{
		public WeightColumn()
		{
			super("Weight");
			setPreferredWidth(50);
		}
		
		@Override
		protected void decorateLabel(final JLabel cell,
				final IViolation violation)
		{
			// Appending an empty string turns the weight into text, whatever its type.
			cell.setText(violation.getWeight() + "");
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			// Sorts on the weight value itself rather than on its text.
			if (source instanceof IViolation)
				return ((IViolation)source).getWeight();
			return null;
		}
	}
	
	public class DiagramColumn extends ViolationsPanel.ViolationColumn
	{
		public DiagramColumn()
		{
			super("Diagram");
			setPreferredWidth(200);
		}
		
		@Override
		protected void decorateLabel(final JLabel cell,
				final IViolation violation)
		{
			cell.setText(violation.getDiagram());
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			if (source instanceof IViolation) {
				final IViolation violation = (IViolation)source;
				// Putting the diagram name first keeps one diagram's rows together, ordered within
				// it by source, target and weight as text.
				return violation.getDiagram() + violation.getFrom()
						+ violation.getTo() + violation.getWeight();
			}
			return null;
		}
	}
	
	public class IsNewColumn extends ViolationsPanel.ViolationColumn
	{
		public IsNewColumn()
		{
			super("Is new");
			setPreferredWidth(50);
			getSorter().setAscending(false);
		}
		
		@Override
		protected void decorateLabel(final JLabel cell,
				final IViolation violation)
		{
			// Only new violations get text; old ones show a blank cell.
			if (violation.isNew())
				cell.setText("Yes");
			else
				cell.setText("");
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			if (source instanceof IViolation) {
				final IViolation violation = (IViolation)source;
				// The flag becomes "true" or "false" at the front of the key. Since "true" orders
				// after "false", the descending sort puts new violations first, each group then
				// ordered by source, target and weight.
				return violation.isNew() + violation.getFrom()
						+ violation.getTo() + violation.getWeight();
			}
			return null;
		}
	}
}
