/*
 * Lists a document's build offenders in a sortable, single-selection table, one row per offender,
 * with columns for name, tangle, fat, size, XS and the change in XS. refresh fetches the offender
 * list by document key, sets it as the model's rows and rewrites the HTML count above the table.
 * Every column derives from OffenderColumn, so all of them share one renderer. That renderer
 * colours the row by whether XS rose, fell or stayed level against the old XS, while each subclass
 * supplies its own text and sort key.
 */
package com.miretra.assemblies.plugin.viewer;

import com.miretra.assemblies.plugin.BuildDataFactory;
import com.miretra.foundation.navigatable.IOffender;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ColumnTableModel;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class OffendersPanel extends JPanel
{
	/**
	 * Groups digits in threes, so 1234567 shows as 1,234,567, and a negative delta keeps its minus
	 * sign.
	 */
	private DecimalFormat countFormat = new DecimalFormat("###,###,###");
	/**
	 * Multiplies by 100 and keeps up to two decimals, so a tangle of 0.125 shows as 12.5%.
	 */
	private DecimalFormat percentFormat = new DecimalFormat("#.##%");
	public static String offendersLabel = "Offenders";
	public static String tangledLabel = "Tangled";
	public static String fatLabel = "Fat";
	public static String sizeLabel = "Size";
	public static String xsLabel = "XS";
	public static String deltaLabel = "Delta";
	
	private final JPanel panel;
	private final JLabel summaryLabel;
	
	/**
	 * A field initializer creates the model before the constructor body, so initColumns can add
	 * columns before the table is built.
	 */
	protected final ColumnTableModel model =
			new ColumnTableModel(true);
	private final WidgetTable table;
	
	public OffendersPanel()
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
		this.model.addColumn(new OffendersPanel.OffenderColumn("Offenders"));
		this.model.addColumn(new OffendersPanel.TangledColumn());
		this.model.addColumn(new OffendersPanel.FatColumn());
		this.model.addColumn(new OffendersPanel.SizeColumn());
		this.model.addColumn(new OffendersPanel.XSColumn());
		this.model.addColumn(new OffendersPanel.DeltaColumn());
		// Sorting is set on position 5, the delta column, whose sorter is set to descending, so
		// the largest XS growth comes first.
		this.model.setSorting(true, 5);
	}
	
	/**
	 * Replaces every row with the document's current offenders and updates the count; revalidate
	 * and repaint show the change at once.
	 */
	public void refresh(String documentKey)
	{
		final com.miretra.assemblies.plugin.IBuildData instance = BuildDataFactory.getInstance(documentKey);
		final List offenders = instance.getBuildOffenders();
		this.model.setRows(offenders);
		this.summaryLabel.setText(buildSummary(offenders));
		revalidate();
		repaint();
	}
	
	/**
	 * A null list gives an empty label. Twelve offenders give <html>Number of offenders:
	 * 12</html>.
	 */
	private String buildSummary(final List<IOffender> offenders)
	{
		final StringBuffer buffer = new StringBuffer();
		if (offenders != null) {
			buffer.append("<html>");
			buffer.append("Number of offenders: ");
			buffer.append(offenders.size());
			buffer.append("</html>");
		}
		return buffer.toString();
	}
	
	public class OffenderColumn extends ColumnSpec
	{
		public OffenderColumn(final String header)
		{
			setHeader(header);
			// The name column is 600 wide; each numeric subclass narrows itself to 50 after this
			// constructor runs.
			setPreferredWidth(600);
			// Every subclass calls this constructor, so every column of the table uses this
			// renderer and its row colouring.
			setCellRenderer(new OffendersPanel.OffenderColumn.OffenderCellRenderer());
		}
		
		@Override
		public Object computeValue(final Object source)
		{
			// The whole offender is the cell value, so the renderer can compare its XS values
			// whichever column it draws.
			return (source instanceof IOffender) ? source : null;
		}
		
		@Override
		public String getDisplayText(final Object value)
		{
			return value.toString();
		}
		
		private class OffenderCellRenderer extends DefaultTableCellRenderer
		{
			@Override
			public Component getTableCellRendererComponent(final JTable table,
					final Object value, final boolean selected,
					final boolean focused, final int row, final int column)
			{
				final JLabel cell = (JLabel)super
						.getTableCellRendererComponent(table, value, selected,
								focused, row, column);
				if (value instanceof IOffender) {
					final IOffender offender = (IOffender)value;
					// Dispatches to the owning column's decorateLabel to choose the text.
					decorateLabel(cell, offender);
					// XS 120 against an old XS of 100 gives red, and 80 against 100 gives dark
					// green (0,128,0); equal values give black, and selected rows use white.
					// Because every column shares this renderer, the whole row takes the same
					// colour.
					if (offender.getXS().intValue() > offender.getOldXS()
							.intValue())
						cell.setForeground(selected ? Color.WHITE : Color.RED);
					else if (offender.getXS().intValue() < offender.getOldXS()
							.intValue())
						cell.setForeground(selected ? Color.WHITE : new Color(
								0, 128, 0));
					else
						cell.setForeground(selected ? Color.WHITE : Color.BLACK);
				}
				else {
					// Non-offender values fall back to their own text, or none for null.
					cell.setText(value != null ? value.toString() : null);
					cell.setForeground(selected ? Color.WHITE : Color.BLACK);
				}
				return cell;
			}
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			if (source instanceof IOffender)
				return ((IOffender)source).getName();
			return null;
		}
		
		protected void decorateLabel(final JLabel cell, final IOffender offender)
		{
			cell.setText(offender.getName());
		}
	}
	
	public class TangledColumn extends OffendersPanel.OffenderColumn
	{
		public TangledColumn()
		{
			super("Tangled");
			setPreferredWidth(50);
		}
		
		@Override
		protected void decorateLabel(final JLabel cell, final IOffender offender)
		{
			cell.setText(percentFormat.format(Double.valueOf(offender.getTangle())));
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			if (source instanceof IOffender)
				return ((IOffender)source).getTangle();
			return null;
		}
	}
	
	public class FatColumn extends OffendersPanel.OffenderColumn
	{
		public FatColumn()
		{
			super("Fat");
			setPreferredWidth(50);
		}
		
		@Override
		protected void decorateLabel(final JLabel cell, final IOffender offender)
		{
			cell.setText(countFormat.format(offender.getFat()));
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			if (source instanceof IOffender)
				return ((IOffender)source).getFat().intValue();
			return null;
		}
	}
	
	public class SizeColumn extends OffendersPanel.OffenderColumn
	{
		public SizeColumn()
		{
			super("Size");
			setPreferredWidth(50);
		}
		
		@Override
		protected void decorateLabel(final JLabel cell, final IOffender offender)
		{
			cell.setText(countFormat.format(offender.getSize()));
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			if (source instanceof IOffender)
				return ((IOffender)source).getSize().intValue();
			return null;
		}
	}
	
	public class XSColumn extends OffendersPanel.OffenderColumn
	{
		public XSColumn()
		{
			super("XS");
			setPreferredWidth(50);
		}
		
		@Override
		protected void decorateLabel(final JLabel cell, final IOffender offender)
		{
			cell.setText(countFormat.format(offender.getXS()));
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			if (source instanceof IOffender)
				return ((IOffender)source).getXS().intValue();
			return null;
		}
	}
	
	public class DeltaColumn extends OffendersPanel.OffenderColumn
	{
		public DeltaColumn()
		{
			super("Delta");
			setPreferredWidth(50);
			// Delta is the default sort column, and descending puts the biggest growth first.
			getSorter().setAscending(false);
		}
		
		@Override
		protected void decorateLabel(final JLabel cell, final IOffender offender)
		{
			// Shows XS minus old XS: 120 and 100 give 20, while 80 and 100 give -20.
			cell.setText(countFormat.format(offender.getXS().intValue()
					- offender.getOldXS().intValue()));
		}
		
		@Override
		public Comparable getSortKey(final Object source)
		{
			if (source instanceof IOffender) {
				final IOffender offender = (IOffender)source;
				// Sorts on the same difference as an Integer, so 20 ranks above -20.
				return offender.getXS().intValue()
						- offender.getOldXS().intValue();
			}
			return null;
		}
	}
}
