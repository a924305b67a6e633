/*
 * Centred cell renderer whose text is never taken from the cell value, so it shows whatever text
 * was last set on it. For null or selected cells, a separate centred delegate paints instead.
 */
package com.miretra.widgets.tables;

import com.miretra.widgets.LabelledCellRenderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PlainTextCellRenderer extends DefaultTableCellRenderer implements LabelledCellRenderer {

  private final DefaultTableCellRenderer delegate = new DefaultTableCellRenderer();

  public PlainTextCellRenderer() {
    setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    delegate.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    if ((value == null) || isSelected) {
      // A null value gives the delegate null text; otherwise it gets this renderer's current text.
      return delegate.getTableCellRendererComponent(table, value != null ? getText() : null, isSelected, hasFocus, row, column);
    }
    else
      return this;

  }

  /**
   * Does nothing to the label.
   */
  @Override
  public void configureLabel(JLabel label, Object value, boolean isSelected) {

  }

  @Override
  public String toText(Object value) {
    // Returns the renderer's current text, not the value's.
    if (value != null)
      return getText();
    else
      return null;
  }
}
