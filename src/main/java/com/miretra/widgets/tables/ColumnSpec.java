package com.miretra.widgets.tables;

import com.miretra.foundation.modules.MSModule;
import com.miretra.seaview.AppFactory;
import com.miretra.util.ColumnSorter;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Specification of a column that supports list table models.
 * <p>
 * This specification is also used in lobbying for simpler (and more maintainable)
 * table model usage -  <code>ColumnSorter.SortKeyProvider</code> is also implemented so that
 * table model client code may dictate how the table sorts the data within the list.
 *
 */
public abstract class ColumnSpec implements ColumnSorter.SortKeyProvider {

  private String header = null;
  private Class valueClass = null;
  /**
   * Preferred width defaults to 100. A max or min of -1 leaves the column's own limit untouched.
   */
  private int preferredWidth = 100;
  private int maxWidth = -1;
  private int minWidth = -1;
  private TableCellRenderer cellRenderer = null;
  private String tooltipText = null;
  /**
   * False by default and set independently of the sorter.
   */
  private boolean sortable;

  /**
   * Each spec sorts by its own getSortKey. setSorter can replace this sorter or set it to null, as
   * IndexColumn does.
   */
  private ColumnSorter sorter = new ColumnSorter(this);

  private ImageIcon headerIcon;

  /**
   * Computes a value object for the specified list object
   * @param o a listed object
   * @return the value object for use in a table
   */
  public abstract Object computeValue(Object o);

	/**
	 * Computes the display text for the column. The default implementation
	 * returns the object returned by {@link #computeValue(Object)} as
	 * a string after it is formatted using {@link MSModule#formatForDisplay(String, int)}.
	 * This can be overridden by subclasses for column handling where a simple toString is not
	 * sufficient. For example, if a column contains child modules (which are dynamically computed
	 * in a one-to-many relationship) and you need a designated separator to be inserted (regardless
	 * of model format settings)
	 * 
	 * @param o
	 *            an object for the column
	 * @return null if there is no display text for this column for the specified
	 *         object
	 */
  public String getDisplayText(final Object o) {
    // A null value gives null text, so callers such as tooltips fall back.
    final Object intermove = computeValue(o);
    return intermove != null ? MSModule.formatForDisplay(intermove.toString(),
        AppFactory.getInstance().getSettings().getNameFormat())
        : null;
  }

  /**
   * Configures a table column so that it behaviours according to the internal specification
   * @param column a table column
   */
  protected void configureColumn(TableColumn column) {
    // A null renderer lets JTable choose a renderer by column class.
    column.setCellRenderer(cellRenderer);

    if (headerIcon != null)
      column.setHeaderRenderer(new DefaultTableCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(
          JTable table,
          Object value,
          boolean isSelected,
          boolean hasFocus,
          int row,
          int column) {

          // The header's shared renderer is returned with the icon set and the text cleared. It is
          // not asked to render, so the column shows only the icon.
          if (table.getTableHeader().getDefaultRenderer() instanceof DefaultTableCellRenderer) {
            DefaultTableCellRenderer defaultRenderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();

            defaultRenderer.setIcon(headerIcon);
            defaultRenderer.setText("");
            return defaultRenderer;
          }
          else {
            // Other header renderers paint normally, without the icon.
            return table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
              table,
              value,
              isSelected,
              hasFocus,
              row,
              column);
          }

        }
      });

    column.setPreferredWidth(getPreferredWidth());

    // Negative limits are never applied. Both default to -1.
    if (getMaxWidth() >= 0)
      column.setMaxWidth(getMaxWidth());
    if (getMinWidth() >= 0)
      column.setMinWidth(getMinWidth());
  }

  /**
   * Default implementation sorts on the computed value if it is comparable,
   * else on the first element of a value array if that is comparable,
   * otherwise on the string form of the listed object
   * @see com.miretra.util.ColumnSorter.SortKeyProvider#getSortKey(java.lang.Object)
   */
  @Override
  public Comparable getSortKey(Object o) {

    Object value = computeValue(o);

    // Null values give a null key.
    if (value == null)
      return null;
    else if (value instanceof Comparable)
      return (Comparable) value;
    else if (value instanceof Object[] && ((Object[]) value).length > 0 && ((Object[]) value)[0] instanceof Comparable) {
      return (Comparable) ((Object[]) value)[0];
    }
    else {
      // not much more we can do ...
      return o.toString();
    }
  }

  // =======================================================================
  // ! Getters

  public TableCellRenderer getCellRenderer() {
    return cellRenderer;
  }

  public Class getValueClass() {
    return valueClass;
  }

  public String getHeader() {
    return header;
  }

  public int getPreferredWidth() {
    return preferredWidth;
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public int getMinWidth() {
    return minWidth;
  }

  public String getTooltipText() {
    return tooltipText;
  }

  public ColumnSorter getSorter() {
    return sorter;
  }

  // =======================================================================
  // ! Setters

  /**
   * Cell renderers are used to visually format the column values and are used
   * when the value and class types are not conducive for direct rendering
   * directly by the table GUI itself. Generally you can use the default
   * renderer provided by the table GUI - this is done by configuring the value
   * class.
   */
  public void setCellRenderer(TableCellRenderer cellRenderer2) {
    // null goes back to the table's default renderer for the value class.
    this.cellRenderer = cellRenderer2;
  }

  /**
   * Specifying the value class allows you to use the default table GUI cell
   * renderer.
   */
  public void setValueClass(Class valueClass) {
    this.valueClass = valueClass;
  }

  public void setHeader(String header2) {
    this.header = header2;
  }

  /** Same as {@link #setHeader(String)}. */
  public void setTitle(String title) {
    setHeader(title);
  }

  /** Same as {@link #setHeader(String)}. */
  public void setName(String name) {
    setHeader(name);
  }

  /** Same as {@link #setCellRenderer(TableCellRenderer)}. */
  public void setRenderer(TableCellRenderer renderer) {
    setCellRenderer(renderer);
  }

  /** Same as {@link #setValueClass(Class)}. */
  public void setType(Class type) {
    setValueClass(type);
  }

  /** Same as {@link #setPreferredWidth(int)}. */
  public void setWidth(int width) {
    setPreferredWidth(width);
  }

  public void setPreferredWidth(int preferredWidth2) {
    this.preferredWidth = preferredWidth2;
  }

  public void setMaxWidth(int maxWidth2) {
    this.maxWidth = maxWidth2;
  }

  public void setMinWidth(int minWidth2) {
    this.minWidth = minWidth2;
  }

  /**
   * Equal preferred, max and min widths keep the user from resizing the column.
   */
  public void setFixedWidth(int width) {
    this.preferredWidth = width;
    this.maxWidth = width;
    this.minWidth = width;
  }

  public void setTooltipText(String tooltipText2) {
    this.tooltipText = tooltipText2;
  }

  public void setSorter(ColumnSorter sorter2) {
    this.sorter = sorter2;
  }

  public boolean isSortable() {
    return sortable;
  }

  public void setSortable(boolean sortable) {
    this.sortable = sortable;
  }

  public void setHeaderIcon(ImageIcon headerIcon) {
    this.headerIcon = headerIcon;
  }

}
