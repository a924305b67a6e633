/*
 * Shows a MetricConfig's entries as rows, and when the table is editable it lets the user change
 * each entry's enabled flag, colour and threshold. setEditable rebuilds the column model, putting
 * the enabled checkbox column first only in edit mode, and then calls setMetricConfig to refill
 * the rows. Each column spec maps an entry to a cell value, an editor and a setter. setValueAt
 * applies the setter, and when something really changed it refreshes the row and fires a
 * ConfigChange on the config set.
 */
package com.miretra.seaview.metrics.config;

import com.miretra.widgets.tables.ColorCellEditor;
import com.miretra.widgets.tables.ColorRenderer;
import com.miretra.widgets.tables.ConfigTableModel;
import com.miretra.widgets.tables.RangeCellEditor;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Displays metric and threshold information, optionally making it editable.
 */
public class XSConfigTable extends WidgetTable {

	private final ConfigSet configSet;
	private final Component owner;
	/**
	 * Replaced each time the edit mode changes; getEntry and getColumn index into whichever model
	 * is current.
	 */
	private ConfigTableModel model;

	// data model
	private final MetricConfig metricConfig;

	// for rendering and editing
	private final TableCellRenderer renderer = new ValueRenderer();

	private boolean editable;

	/** 
	 * Creates the display/editor
	 * @param owner used for the color chooser at present
	 * @param cset holds the metrics definition
	 * @param erc whether the table is editable
	 */
	public XSConfigTable (Component owner, final ConfigSet cset, boolean erc) {
		super (false);
		this.configSet = cset;
		this.owner = owner;

		// The table owns this instance for its whole life; setMetricConfig copies other
		// configurations into it instead of replacing it.
		this.metricConfig = new MetricConfig (cset.metrics);
		// start from the opposite state so that setEditable builds the model
		this.editable = !erc;
		// The model is null until this call, so no row or column lookup can happen before it.
		setEditable(erc);

		ToolTipManager.sharedInstance().registerComponent(this);

	}

	public MetricConfig getDataModel() {
		return metricConfig;
	}

	public boolean isEditable() {
		return editable;
	}

	private MetricConfig.MetricEntry getEntry (int row) {
		return (MetricConfig.MetricEntry)model.getRow (row);
	}

	private EntryColumnSpec getColumn(int col) {
		return (EntryColumnSpec)model.getColumnSpec (col);
	}

	/** 
	 * 
	 * @param metricConfig MetricConfig whose entries are copied into this table's data model
	 */
	public void setMetricConfig (MetricConfig metricConfig) {

		// The copy is skipped for the table's own instance, which is what setEditable passes.
		if (this.metricConfig != metricConfig) {
			this.metricConfig.copyFrom (metricConfig);
		}

		// the list of entries to provide are the subset that
		// are enabled (or all if editable)
		List entries = new ArrayList ();
		for (int i = 0; i < this.metricConfig.getEntryCount(); i++) {
			// Read-only tables list only enabled entries, while editable ones list all entries.
			// With 5 entries of which 2 are disabled, that gives 3 rows versus 5, and row indices
			// refer to this filtered list.
			if (this.metricConfig.getEntry(i).isEnabled() || editable) {
				entries.add(this.metricConfig.getEntry(i));
			}
		}
		((ConfigTableModel) getModel()).setRows(entries);

		if (this.metricConfig != metricConfig) {
		}
	}

	public void setEditable (boolean erc) {

		// An unchanged mode is a no-op, so the model and rows are not rebuilt.
		if (editable != erc) {

			editable = erc;

			// new model to get rid of or add the enabled column
			this.model = new ConfigTableModel (false);

			// show enable/disable option
			if (erc) {
				model.addColumn (new EnabledColumn());
			}

			model.addColumn (new ColorColumn());
			model.addColumn (new MetricColumn());
			model.addColumn (new ThresholdColumn());

			// reset the model
			setModel(model);
			setMetricConfig(metricConfig);

		}

	}

	/** 
	 * @see javax.swing.JTable#getCellEditor(int, int)
	 */
	@Override
	public TableCellEditor getCellEditor(int row, int col) {
		if (editable) {
			MetricConfig.MetricEntry entry = getEntry (row);
			// In edit mode column 0 is always the enabled checkbox, so it stays editable even for
			// disabled or fixed-value entries. Every other column needs the entry to be enabled
			// and to have no fixed value; a disabled entry must be re-enabled before its threshold
			// can be edited.
			if (col == 0 || (entry.isEnabled() && entry.getFixedValue() == null)) {
				return getColumn(col).getEditor (entry);
			}
		}
		return null;
	}

	@Override
	public void setValueAt (Object value, int row, int col) {
		if (editable) {
			// Setters return true only on a real change, so re-entering the same value refreshes
			// nothing and fires no change.
			if (getColumn (col).setValue (getEntry (row), value)) {
				model.fireTableRowsUpdated (row, row);
				// Fire an undoable
				configSet.fireChange (new ConfigChange (this, metricConfig, 1));
			}
		}
	}

	//  a column spec that knows how to get/set value (and edit cell)
	private abstract class EntryColumnSpec extends  com.miretra.widgets.tables.ColumnSpec {

		@Override
		public final Object computeValue (Object row) {
			return getValue ((MetricConfig.MetricEntry) row);
		}

		public abstract Object getValue (MetricConfig.MetricEntry entry);

		abstract TableCellEditor getEditor (MetricConfig.MetricEntry entry);

		abstract boolean setValue (MetricConfig.MetricEntry entry, Object newValue);

	}

	private class ColorColumn extends EntryColumnSpec {

		private final ColorCellEditor editor = new ColorCellEditor(owner);

		ColorColumn() {
			setHeader (" ");
			setValueClass (Color.class);
			setFixedWidth(25);
			setSortable(true);
			setCellRenderer(new ColorRenderer (true));
			setTooltipText("Color to use in charts");
		}

		@Override
		public Object getValue (MetricConfig.MetricEntry entry) {
			// Disabled entries show light grey in place of their own colour, which stays stored on
			// the entry.
			return entry.isEnabled() ? entry.getColor() : Color.LIGHT_GRAY;
		}

		@Override
		TableCellEditor getEditor (MetricConfig.MetricEntry entry) {
			return this.editor;
		}

		@Override
		boolean setValue (MetricConfig.MetricEntry entry, Object newValue) {
			Color c = (Color) newValue;
			// Colours are compared with equals, so picking the same colour again counts as no
			// change.
			boolean changed = !entry.getColor().equals(c);
			if (changed)
				entry.setColor(c);
			return changed;
		}

	}

	private class MetricColumn extends EntryColumnSpec {

		MetricColumn() {
			setHeader("Metric (and scope)");
			setValueClass (String.class);
			setPreferredWidth (300);
			setCellRenderer (renderer);
		}

		@Override
		public Object getValue(MetricConfig.MetricEntry entry) {
			return entry.toString();
		}

		@Override
		public String getDisplayText (Object cellValue) {
			return ((MetricConfig.MetricEntry)cellValue).getRange().getMetricInfo().getDescription();
		}

		@Override
		TableCellEditor getEditor(MetricConfig.MetricEntry entry) {
			return null;
		}

		// the metric column is not editable
		@Override
		boolean setValue(MetricConfig.MetricEntry entry, Object newValue) {
			return false;
		}

	}

	private class ThresholdColumn extends EntryColumnSpec {

		ThresholdColumn() {
			setHeader ("Threshold");
			setValueClass (Number.class);
			setSortable(true);
			setCellRenderer(renderer);
			setTooltipText("Highest permitted value for metric before items are deemed to be problematic");
		}

		@Override
		public Object getValue (MetricConfig.MetricEntry entry) {
			return new Integer (entry.getThreshold());
		}

		@Override
		public String getDisplayText (Object cellValue) {

			MetricConfig.MetricEntry entry = (MetricConfig.MetricEntry)cellValue;
			// Fixed-value entries report their value, which matches getCellEditor refusing to edit
			// them.
			Object value = entry.getFixedValue();
			if (value != null) {
				return  "Fixed value of " + value + " (not editable)";
			}

			// show range
			ThresholdRange range = entry.getRange();
			StringBuffer sb = new StringBuffer();
			// For a range of 0 to 20 with 10 recommended, this gives "Defined range: 0 to 20
			// Recommended value: 10".
			sb.append("Defined range: ").append(range.getMin()).append(" to ").append(range.getMax());
			sb.append("  Recommended value: ").append(range.getRecommended());
			return sb.toString();
		}

		@Override
		TableCellEditor getEditor (MetricConfig.MetricEntry entry) {
			// A new editor is made for each edit so that it is bounded by that entry's own minimum
			// and maximum.
			return new RangeCellEditor (entry.getRange().getMin(), entry.getRange().getMax());
		}

		@Override
		boolean setValue (MetricConfig.MetricEntry entry, Object newValue) {
			// The cast expects the editor to hand back an Integer.
			int v = ((Integer) newValue).intValue();
			boolean changed = entry.getThreshold() != v;
			if (changed)
				entry.setThreshold (v);
			return changed;
		}

	}

	private class EnabledColumn extends EntryColumnSpec {

		private final DefaultCellEditor editor = new DefaultCellEditor (new JCheckBox());

		EnabledColumn() {
			setHeader (" ");
			setValueClass (Boolean.class);
			setSortable(true);
			setFixedWidth ((int)new JCheckBox().getPreferredSize().getWidth());
			setTooltipText("Enabled/Disabled in this configuration");
		}

		@Override
		public Object getValue (MetricConfig.MetricEntry entry) {
			return new Boolean (entry.isEnabled());
		}

		@Override
		TableCellEditor getEditor (MetricConfig.MetricEntry entry) {
			return this.editor;
		}

		@Override
		boolean setValue (MetricConfig.MetricEntry entry, Object newValue) {
			boolean v = ((Boolean) newValue).booleanValue();
			boolean changed = entry.isEnabled() != v;
			if (changed)
				entry.setEnabled(v);
			return changed;
		}

	}

	// greys out disabled entries and aligns numbers to the right
	private class ValueRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(
				JTable table, Object value,
				boolean isSelected, boolean hasFocus,
				int row, int column) {

			super.
			getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
			// Cells of disabled entries are painted in the disabled style.
			setEnabled (getEntry(row).isEnabled());

			// Alignment is set on every call because the renderer reuses itself for each cell.
			// Integer thresholds are right-aligned, and everything else is left-aligned.
			if (value instanceof Number) {
				super.setHorizontalAlignment (SwingConstants.RIGHT);
			}
			else {
				super.setHorizontalAlignment (SwingConstants.LEFT);
			}

			return this;

		}
	}
}
