/*
 * A column description whose cell values come from the one abstract method getValue, which
 * computeValue forwards to and subclasses implement. Most setters are other names for the
 * ColumnSpec properties, and several share one property: title and header, description and both
 * header tooltip setters, column class and type. The sort and edit flags sit in one Options object
 * returned by both getters, and getSortKey returns null when the column is not sortable. When the
 * table is built, configureColumn lets the base class set up the Swing column, then applies the
 * header renderer and the resizable flag.
 */
package com.miretra.widgets.table;

import com.miretra.widgets.tables.ColumnSpec;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table column that takes its cell value from the row object through {@link #getValue(Object)}.
 * It carries its title, description (the header tooltip), value class, widths, renderers and its
 * sort and edit options, and configures the Swing column when the table is built.
 */
public abstract class Column extends ColumnSpec {

	/** Whether a column may be sorted on and edited. */
	public static class Options {

		/**
		 * Columns start sortable and read-only.
		 */
		private boolean sortable = true;

		private boolean editable = false;

		public boolean isSortable() {
			return sortable;
		}

		public void setSortable(boolean sortable) {
			this.sortable = sortable;
		}

		/** Same as {@link #setSortable(boolean)}: a disabled column is not sorted on. */
		public void setEnabled(boolean enabled) {
			this.sortable = enabled;
		}

		public boolean isEditable() {
			return editable;
		}

		public void setEditable(boolean editable) {
			this.editable = editable;
		}
	}

	/**
	 * One instance per column, handed out by getSortOptions and getOptions alike, so a change
	 * through either applies to both.
	 */
	private final Options options = new Options();

	private boolean resizable = true;

	/**
	 * Null keeps the header renderer that the base configuration sets.
	 */
	private TableCellRenderer headerRenderer;

	/** The cell value for a row object. */
	public abstract Object getValue(Object row);

	/**
	 * Final so that cell values always come from getValue; override that instead.
	 */
	@Override
	public final Object computeValue(Object row) {
		return getValue(row);
	}

	/** The text of the cell for a row object. */
	public String getText(Object row) {
		// A null value gives an empty text, any other value its toString.
		Object value = getValue(row);
		return value == null ? "" : value.toString();
	}

	/** The tooltip for a cell value; none by default. */
	public String getToolTip(Object value) {
		return null;
	}

	@Override
	public Comparable getSortKey(Object row) {
		// Every row gets a null key while sorting is off for this column.
		if (!options.isSortable()) {
			return null;
		}
		return super.getSortKey(row);
	}

	public void setTitle(String title) {
		setHeader(title);
	}

	public String getTitle() {
		return getHeader();
	}

	/**
	 * Description and header tooltip are the same property, so the later of setDescription and
	 * setHeaderToolTip wins.
	 */
	public void setDescription(String description) {
		setTooltipText(description);
	}

	public String getDescription() {
		return getTooltipText();
	}

	public void setColumnClass(Class c) {
		setValueClass(c);
	}

	/**
	 * Same as setColumnClass.
	 */
	public void setType(Class c) {
		setValueClass(c);
	}

	public void setWidth(int width) {
		setPreferredWidth(width);
	}

	public void setRenderer(TableCellRenderer renderer) {
		setCellRenderer(renderer);
	}

	public void setHeaderRenderer(TableCellRenderer renderer) {
		this.headerRenderer = renderer;
	}

	public void setHeaderToolTip(String tip) {
		setTooltipText(tip);
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public boolean isResizable() {
		return resizable;
	}

	public Options getSortOptions() {
		return options;
	}

	public Options getOptions() {
		return options;
	}

	public boolean isEditable() {
		return options.isEditable();
	}

	/**
	 * Final so subclasses hook in through setTableColumn instead.
	 */
	@Override
	protected final void configureColumn(TableColumn column) {
		setTableColumn(column);
	}

	/** Configures the Swing column of the table showing this column. */
	protected void setTableColumn(TableColumn column) {
		// The base settings go first, so the header renderer and resizable flag below override
		// whatever it set for them; an override of this method must call it to keep them.
		super.configureColumn(column);
		if (headerRenderer != null) {
			column.setHeaderRenderer(headerRenderer);
		}
		column.setResizable(resizable);
	}

}
