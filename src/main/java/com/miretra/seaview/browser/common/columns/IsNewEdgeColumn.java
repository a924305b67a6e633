/*
 * Marks new items in a comparison. computeValue gives Boolean.TRUE for a diff item of change type
 * NEW or for a hierarchy edge flagged NEW, and null otherwise. The column stays in the table but
 * is collapsed to zero width until a comparison snapshot is set. The constructor registers it with
 * the controller as a model listener, configureColumn captures the Swing column, and the listener
 * callbacks then show or hide it through applyWidths.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.compare.DiffItem;
import com.miretra.foundation.hiView.EdgeKinds;
import com.miretra.foundation.hiView.HiViewEdge;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.graphview.GraphColors;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.PlainTextCellRenderer;

import javax.swing.table.TableColumn;

/**
 * "(new)" column displayed in some comparisons
 */
public class IsNewEdgeColumn extends ColumnSpec implements ModelListener {

  /**
   * Null until configureColumn runs; applyWidths does nothing before then.
   */
  private TableColumn column;

  public IsNewEdgeColumn(BrowserController controller) {
    this.setHeader(" ");

    PlainTextCellRenderer renderer = new PlainTextCellRenderer();
    renderer.setText("(new)");
    renderer.setForeground(GraphColors.HIGHLIGHT_COLORS[0]);

    this.setCellRenderer(renderer);

    // The fixed width is the rendered "(new)" text plus 10 pixels of margin; applyWidths restores
    // these widths when the column is shown.
    this.setFixedWidth(10 + renderer.getPreferredSize().width);
    this.setTooltipText("Is new");
    this.getSorter().setEnabled(false);

    controller.addModelListener(this);

  } // constructor

  protected void configureColumn(TableColumn tc) {
    column = tc;
    super.configureColumn(tc);
    // A newly configured column starts collapsed, whatever comparison state is current.
    applyWidths(false);
  }

  public Object computeValue(Object object) {

    if (object instanceof DiffItem)
      return ((DiffItem)object).getChangeType()==DiffItem.NEW? Boolean.TRUE : null;

    if (object instanceof HiViewEdge) {
      return ((HiViewEdge)object).getEdge().hasFlag(EdgeKinds.NEW)? Boolean.TRUE : null;
    }

    // Unknown types are logged and shown empty; null is not logged.
    if (object!=null)
      HeadwayLogger.info("Unknown object type " + object.getClass() + " passed to IsNewEdgeColumn");

    return null;
  }

  public void onProjectOpened(ModelLoader loader) {
    // Ignore
  }

  public void onProjectClosed(ModelLoader loader) {
    // Ignore
  }

  public void onComparisonChanged(ModelLoader loader, Snapshot comparisonSnapshot) {
    // Shown only while a comparison snapshot exists; a null snapshot collapses the column again.
    applyWidths(comparisonSnapshot!=null);
  }

  public void onProjectModified(ModelLoader loader) {
    // Modifying or tagging the project collapses the column.
    applyWidths(false);
  }

  public void onProjectTagged(ModelLoader loader) {
    applyWidths(false);
  }

  public void onProjectSaved(ModelLoader loader) {
    // Ignore
  }

  public void onProjectRefreshed(ModelLoader loader) {
    // Ignore
  }

  public void onSelectionChanged(FrameElement source) {
    // Ignore
  }

  private void applyWidths(boolean visible) {
    if (column!=null)
    if (visible) {
      column.setMaxWidth(this.getMaxWidth());
      column.setMinWidth(this.getMinWidth());
      column.setPreferredWidth(this.getPreferredWidth());
    } else {
      // Zero widths collapse the column rather than removing it from the table; the minimum
      // first, as TableColumn keeps the maximum at or above it.
      column.setMinWidth(0);
      column.setMaxWidth(0);
      column.setPreferredWidth(0);
    }
  }
  
} // IsNewEdgeColumn
