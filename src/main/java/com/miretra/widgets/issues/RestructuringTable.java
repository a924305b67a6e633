/*
 * Shows restructuring actions in a read-only Swing table whose text reflects each row's action
 * state. Two private renderers, installed for String and Integer columns, ask the model for the
 * action at the row being painted and set font and foreground from it: red when the action is
 * enabled, valid and has a problem, the table's foreground when it has none, and grey or black
 * when it is disabled or invalid. The Integer renderer reuses this colouring and right-aligns the
 * text. The model must be a RestructuringTableModel, because rendering casts to it.
 */
package com.miretra.widgets.issues;

import com.miretra.foundation.restructuring.actions.RestructuringAction;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class RestructuringTable extends WidgetTable {

  private final boolean useGreyText;

  public RestructuringTable() {
    // No model is installed here, so one has to be set later through setModel.
    this(null);
  }

  public RestructuringTable(RestructuringTableModel rtm) {
    this(rtm, true);
  }

  public RestructuringTable(RestructuringTableModel rtm, boolean useGreyText) {
    // False means WidgetTable installs no row highlighter on this table.
    super(false);
    this.useGreyText = useGreyText;
    // Going through WidgetTable.setModel configures each column from the model's column specs.
    if (rtm != null)
      setModel(rtm);

    // Renderers are chosen by column value class; the model's text column declares String and its
    // index column declares Integer.
    setDefaultRenderer(String.class, new TextCellRenderer());
    setDefaultRenderer(Integer.class, new RightAlignedCellRenderer());

    setGridColor(Color.white);
    setShowVerticalLines(false);
    setShowHorizontalLines(false);

    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

  }

  public RestructuringTableModel getDataModel() {
    // Throws ClassCastException if a model of another type has been installed.
    return (RestructuringTableModel) getModel();
  }

  /**
   * The user can never edit items on the list of restructuring issues.
   */
  @Override
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  private class TextCellRenderer extends DefaultTableCellRenderer {

    /**
     * Captured once when the renderer is made and restored on every render, so each cell starts
     * from the same font.
     */
    private final Font baseFont = getFont();

    @Override
    public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {

      super.getTableCellRendererComponent(
        table,
        value,
        isSelected,
        hasFocus,
        row,
        column);

      // Rows that hold no action, such as an evaluation notice, give null and keep the look set by
      // the super call.
      RestructuringAction issueAt = getDataModel().getIssueAt(row);

      if (issueAt != null) {
        if (issueAt.isEnabled() && issueAt.isValid()) {
          if (issueAt.getProblem() != null) {
            setFont(baseFont);
            // Only unselected rows are recoloured, so selected rows keep the selection foreground
            // set by the super call.
            if (!isSelected)
              this.setForeground(Color.RED);
          }
          else {
            setFont(baseFont);
            if (!isSelected)
              this.setForeground(table.getForeground());
          }
        }
        else {
          setFont(baseFont);
          // Reached when the action is disabled or invalid.
          if (!isSelected)
            this.setForeground(useGreyText ? Color.GRAY : Color.BLACK);
        }

      }

      return this;
    }
  }

  private class RightAlignedCellRenderer extends TextCellRenderer {

    @Override
    public final Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {

      super.getTableCellRendererComponent(
        table,
        value,
        isSelected,
        hasFocus,
        row,
        column);
      // Applied after the super call so the shared colouring runs first.
      setHorizontalAlignment(SwingConstants.RIGHT);

      return this;
    }
  }

}
