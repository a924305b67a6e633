/*
 * Panel listing root POM files in a headerless table; it shows a given list and can drop the
 * selected files from one.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.widgets.tables.ColumnTableModel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class RootPomPanel extends JPanel {

  private com.miretra.widgets.tables.WidgetTable pomTable = new com.miretra.widgets.tables.WidgetTable(
      false
      );

  public RootPomPanel() {
    super(new BorderLayout());

    pomTable.setTableHeader(null);
    add(pomTable.createScrollPane(), BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
  }

  public void setRootPoms(List<File> rootPom) {
    // A fresh single-column model is built on each call, replacing the previous one.
    ColumnTableModel tableModel = new ColumnTableModel(
        true
        );

    tableModel.addColumn(new RootFileColumn());
    tableModel.setRows(rootPom);

    pomTable.setModel(tableModel);
  }

  /**
   * Selected rows that hold a File are removed from the given list itself, which is also returned;
   * other rows are skipped.
   */
  public List<File> removeSelected(List<File> original) {
    for (int i : pomTable.getSelectedRows()) {
      Object o = pomTable.getObjectAtRow(i);
      if (o != null) {
        if (o instanceof File)
          original.remove(o);
      }
    }
    return original;
  }

}
