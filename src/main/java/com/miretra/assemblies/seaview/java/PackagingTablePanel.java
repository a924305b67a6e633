/*
 * Panel holding a scrollable table of packaging info found when parsing POMs, with supported,
 * packaging and occurrence columns.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.pomparser.PackagingInfo;
import com.miretra.widgets.tables.ColumnTableModel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class PackagingTablePanel extends JPanel {

  private com.miretra.widgets.tables.WidgetTable packagingTable = new com.miretra.widgets.tables.WidgetTable(
      false
      );

  public PackagingTablePanel() {
    super(new BorderLayout());
    add(packagingTable.createScrollPane(), BorderLayout.CENTER);
  }

  public void setPackaging(List<PackagingInfo> packaging) {

    // Each call builds a new model and swaps it in, so the table shows only the latest list rather
    // than adding to it.
    ColumnTableModel tableModel = new ColumnTableModel(true);

    tableModel.addColumn(new SupportedColumn());
    tableModel.addColumn(new PackagingColumn());
    tableModel.addColumn(new OccurrenceColumn());
    tableModel.setRows(packaging);
    packagingTable.setModel(tableModel);
  }

}
