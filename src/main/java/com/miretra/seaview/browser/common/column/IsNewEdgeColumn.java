package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.change.ChangeRecord;
import com.miretra.foundation.dependency.TreeModel;
import com.miretra.foundation.hiView.EdgeKinds;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Project;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.Browser;
import com.miretra.seaview.browser.ItemLookup;
import com.miretra.widgets.WidgetColors.Palette;
import com.miretra.widgets.perspective.Perspective;
import com.miretra.widgets.table.Column;
import com.miretra.widgets.table.LabelCellRenderer;

import javax.swing.table.TableColumn;

/**
 * Displays a "(new)" label if the object in a cell is a new edge
 * or a new change record.
 */
public class IsNewEdgeColumn extends Column implements ItemLookup {

  /**
   * Kept so applyWidths can hide or show the Swing column. It stays null until setTableColumn
   * runs, and until then applyWidths does nothing.
   */
  private javax.swing.table.TableColumn tableColumn;

  public IsNewEdgeColumn(Browser browser) {

    // form self
    setTitle(" ");

    LabelCellRenderer label = new LabelCellRenderer();
    label.setText("(new)");
    label.setForeground(Palette.COLORS[0]);
    setRenderer(label);

    // The label text is set first so its preferred size is measured with "(new)". The width then
    // adds 10 pixels of padding.
    setFixedWidth(label.getPreferredSize().width + 10);

    setDescription("Is new");

    getSortOptions().setSortable(false);

    // register as item lookup
    browser.addItemLookup(this);

  }

  @Override
  protected void setTableColumn(TableColumn tc) {

    // The column is stored before applyWidths runs, because applyWidths ignores a null
    // tableColumn.
    super.setTableColumn(tableColumn = tc);

    // by default, hide column
    applyWidths(false);

  }

  @Override
  public Object getValue(Object value) {

    // A change record counts as new only when added. Any other kind yields null, meaning not new.
    if (value instanceof ChangeRecord)
      return ((ChangeRecord) value).getKind() == ChangeRecord.ADDED ? Boolean.TRUE : null;

    // a new edge carries the EdgeKinds.NEW flag
    else if (value instanceof TreeModel)
      return ((TreeModel) value).getEdge().hasFlag(EdgeKinds.NEW) ? Boolean.TRUE : null;

    else {

      // A null value is passed over silently. Any other unexpected type is logged and treated as
      // not new.
      if (value != null)
        HeadwayLogger.info("Unknown object type " + value.getClass() + " passed to IsNewEdgeColumn");

      return null;

    }

  }

  // INTERFACE ItemLookup

  public void projectOpened(Project project) {
    // ignore
  }

  public void projectLoaded(Project project) {
    // ignore
  }

  public void projectCompared(Project project, Snapshot model) {

    // enable when in comparison mode, disable otherwise
    applyWidths(model != null);

  }

  /**
   * Unloading or closing a project hides the column again.
   */
  public void projectUnloaded(Project project) {
    applyWidths(false);
  }

  public void projectClosed(Project project) {
    applyWidths(false);
  }

  public void projectDecorated(Project project) {
    // ignore
  }

  public void projectUpdated(Project project) {
    // ignore
  }

  public void projectPerspectiveChanged(Perspective perspective) {
    // ignore
  }

  /**
   * Makes column visible/invisible
   */
  private void applyWidths(boolean enabled) {

    // Before the table exists this is a no-op. The hidden state is applied later, when
    // setTableColumn runs.
    if (tableColumn != null) {

      if (enabled) {

        tableColumn.setMaxWidth(getMaxWidth());
        tableColumn.setMinWidth(getMinWidth());
        // The preferred width is set last because TableColumn clamps it to the current minimum and
        // maximum.
        tableColumn.setPreferredWidth(getPreferredWidth());

      }
      else {

        // Zero widths hide the column without removing it from the table. The minimum goes first,
        // because TableColumn keeps the maximum at or above it.
        tableColumn.setMinWidth(0);
        tableColumn.setMaxWidth(0);
        tableColumn.setPreferredWidth(0);

      }
    }

  }

}
