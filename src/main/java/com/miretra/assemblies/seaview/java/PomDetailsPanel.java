/*
 * Displays the POM models found by a parse as a three-column table (artifact id, packaging, build
 * file) in a scroll pane. setModels replaces the whole table model on every call, so the table
 * always shows exactly the latest list.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.pomparser.PomModel;
import com.miretra.widgets.tables.ColumnTableModel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * The "Details" tab of the {@link MavenPomPage}: a row per POM found by the parse, with its
 * artifact id, packaging and build file.
 */
class PomDetailsPanel extends JPanel {

  private final com.miretra.widgets.tables.WidgetTable modelTable = new com.miretra.widgets.tables.WidgetTable(
      false
      );

  PomDetailsPanel() {
    super(new BorderLayout());
    add(modelTable.createScrollPane(), BorderLayout.CENTER);
  }

  /**
   * Shows the models; each call builds a new table model.
   */
  void setModels(List<PomModel> models) {
    ColumnTableModel tableModel = new ColumnTableModel(true);
    tableModel.addColumn(new ArtifactIdColumn());
    tableModel.addColumn(new PackagingNameColumn());
    tableModel.addColumn(new BuildFileColumn());
    // Rows are the PomModel objects themselves, in the list's order.
    tableModel.setRows(models);
    modelTable.setModel(tableModel);
  }

}
