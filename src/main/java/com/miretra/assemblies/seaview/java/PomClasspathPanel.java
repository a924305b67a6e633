/*
 * Displays a parsed class path as a one-column table in a scroll pane. The page calls setClassPath
 * whenever a parse result arrives. Each call builds a fresh model from the entries and swaps it
 * into the same table, so nothing from an earlier path remains.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.classpath.ClassPath;
import com.miretra.widgets.tables.ColumnTableModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

/**
 * The "Classpath" tab of the {@link MavenPomPage}: the folders and archives of the class path the
 * parse of the root poms gave, in order.
 */
class PomClasspathPanel extends JPanel {

  private final com.miretra.widgets.tables.WidgetTable entryTable = new com.miretra.widgets.tables.WidgetTable(
      false
      );

  PomClasspathPanel() {
    super(new BorderLayout());
    add(entryTable.createScrollPane(), BorderLayout.CENTER);
  }

  /**
   * Shows the entries of the class path; null (no parse result) shows none.
   */
  void setClassPath(ClassPath classPath) {
    List<Object> rows = new ArrayList<Object>();
    if (classPath != null)
      rows.addAll(Arrays.asList(classPath.getEntries()));
    ColumnTableModel tableModel = new ColumnTableModel(true);
    tableModel.addColumn(new PathColumn());
    tableModel.setRows(rows);
    entryTable.setModel(tableModel);
  }

}
