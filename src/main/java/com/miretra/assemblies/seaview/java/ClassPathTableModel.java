/*
 * Swing table model over a list of project classpath entries: a checkbox column bound to each
 * entry's selected flag, then the entry's project and its classpath. Only the checkbox column is
 * editable, and each edit writes straight back to the entry.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.workspace.model.ProjectClasspath;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ClassPathTableModel extends AbstractTableModel {

  private List<? extends ProjectClasspath> rows = new ArrayList<ProjectClasspath>();

  public ClassPathTableModel(List<ProjectClasspath> classPathInfo) {
    setRows(classPathInfo);
  }

  public void setRows(List<? extends ProjectClasspath> classPathInfo) {
    // A given list becomes the backing list itself, so later changes to it show in the table; null
    // instead empties the current list.
    if (classPathInfo != null)
      rows = classPathInfo;
    else
      rows.clear();
    fireTableDataChanged();
  }

  @Override
  public int getColumnCount() {
    return 3;
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // A null entry yields null in every column.
    if (rows.get(rowIndex) != null) {
      switch (columnIndex) {
        case 0 :
          return rows.get(rowIndex).isSelected();
        case 1 :
          return rows.get(rowIndex).project;
        case 2 :
          return rows.get(rowIndex).classpath;
        default :
          break;
      }
    }
    return null;
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // Only Boolean values, as the checkbox editor sends, are stored; any other value is ignored.
    if (aValue instanceof Boolean) {
      rows.get(rowIndex).setSelected((Boolean) aValue);
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (columnIndex == 0)
      return true;
    return false;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // Column classes come from the first row's values, e.g. Boolean for column 0, which lets the
    // table draw a checkbox.
    return getValueAt(0, columnIndex).getClass();
  }

  @Override
  public String getColumnName(int column) {
    switch (column) {
      case 0 :
        return "";
      case 1 :
        return "Project";
      case 2 :
        return "classpath";
      default :
        return super.getColumnName(column);
    }
  }
}
