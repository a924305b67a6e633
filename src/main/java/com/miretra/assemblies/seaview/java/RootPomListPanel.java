package com.miretra.assemblies.seaview.java;

import com.miretra.widgets.table.ObjectTable;
import com.miretra.widgets.table.ObjectTableModel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Provides a panel in which the root pom files of the project can be managed.
 */
public class RootPomListPanel extends JPanel {

  private ObjectTable tree = new ObjectTable(false);

  /**
   * Constructor which sets the layout to Border Layout and adds the scroll
   * pane for the root poms table.
   */
  public RootPomListPanel() {
    super(new BorderLayout());
    add(tree.getScrollPane(), BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
  }

  /**
   * Populates the table with the list of root pom files supplied.
   * 
   * @param rootPoms List of root pom files to show.
   */
  public void setFiles(List<File> rootPoms) {
    // A new model is built on every call and the old one is discarded, so the table always mirrors
    // the list passed in.
    ObjectTableModel mdl = new ObjectTableModel(true);
    mdl.addColumn(new PathColumn());
    mdl.setRows(rootPoms);
    tree.setModel(mdl);
  }

  /**
   * Removes from the supplied list all files that are selected in the table.
   * 
   * @param rootPoms List of root pom files.
   * @return The same list, without the selected files.
   */
  public List<File> removeSelected(List<File> rootPoms) {
    int[] selRows = tree.getSelectedRows();

    // Rows are read from the current table model, so the list should be the one setFiles last
    // showed. Files are removed by equals.
    for (int i : selRows) {

      Object obj = tree.getRowObject(i);

      if (obj != null && obj instanceof File)
        rootPoms.remove(obj);
    }

    // The same list instance is returned after being modified in place.
    return rootPoms;
  }

}
