package com.miretra.widgets.tables;

import com.miretra.logging.HeadwayLogger;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * Utilities for handling Swing tables
 * 
 */
public class TableUtils {

  /**
   * Scrolls a table to make the specified row visible within a parent viewport
   * 
   * @param aTable
   *          a table
   * @param lRow
   *          a row
   */
  public static void scrollRowToVisible(JTable aTable, int lRow) {

    // Column 0 gives the vertical position of the row.
    scrollCellToVisible(aTable, lRow, 0);

  }

  /**
   * Scrolls a table to make the specified row and column visible within a
   * parent viewport
   * 
   * @param aTable
   *          a table
   * @param lRow
   *          a row
   * @param lCol
   *          a column
   */
  public static void scrollCellToVisible(JTable aTable, int lRow, int lCol) {

    // if the table's parent is a viewport then scroll to its cell
    if (aTable.getParent() instanceof JViewport) {
      JViewport vp = (JViewport) aTable.getParent();
      Rectangle rect = aTable.getCellRect(lRow, lCol, true);
      Point pt = vp.getViewPosition();
      // getCellRect is in table coordinates, and the viewport wants them relative to its view. A
      // cell at y=400 with the view at y=300 becomes y=100.
      rect.setLocation(rect.x - pt.x, rect.y - pt.y);
      vp.scrollRectToVisible(rect);
    }

    // otherwise write complaint
    else {
      // Nothing scrolls unless the table sits directly in a viewport, for example inside a scroll
      // pane.
      HeadwayLogger.info("Can't scrollToVisible because table parent is not a JViewport");
    }
  }

  /** Same as {@link #scrollRowToVisible(JTable, int)}. */
  public static void scrollToRow(JTable aTable, int lRow) {
    scrollRowToVisible(aTable, lRow);
  }
}
