/*
 * Renames each selected leaf cell's node to its parent's name, an underscore and its own name, all
 * in one RenameBulk restructuring. Nodes with no parent or whose parent is the root are skipped.
 * An error string from the restructurer is shown later in a dialog.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.RenameBulk;
import com.miretra.foundation.restructuring.RestructureNames;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class BulkRenameAction extends AbstractLayerAction {

  private final BrowserView browser;
  private final List items;

  BulkRenameAction(BrowserView browser, List items, Model model) {
    super(model);

    this.browser = browser;
    this.items = items;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public boolean canApply() {
    return false;
  }

  @Override
  public void applyChanges() {

    try {

      List<ViewNode> nodes = new LinkedList<ViewNode>();
      List<String> names = new LinkedList<String>();

      // Non-Cell items, composite cells, null nodes and nodes without a qualifying name are
      // skipped silently; an empty or null selection sets finished.
      if (items != null && items.size() > 0) {
        for (int i = 0; i < items.size(); i++) {

          if (items.get(i) instanceof Cell) {
            Cell cell = (Cell) items.get(i);

            if (!cell.isComposite()) {

              ViewNode node = cell.getEntry().getNode();

              if (node != null) {

                String name = qualifiedName(node);

                if (name != null) {

                  nodes.add(node);
                  names.add(name);

                }
              }
            }
          }
        }
      } else {
        finished = true;
      }

      // nodes and names are filled together, so index i of names is the new name for index i of
      // nodes.
      if (!finished && nodes.size() > 0) {

        RenameBulk renameTask = new RenameBulk(nodes, names);
        String error = browser.getPane().getRestructurer().apply(renameTask);

        if (error != null) {

          final String fError = error;
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              JOptionPane
                  .showMessageDialog(browser.getPane().getWindow().getFrame(),
                      fError, "Rename", JOptionPane.ERROR_MESSAGE);
            }
          });
        }
      }

    }

    catch (Exception e) {

      HeadwayLogger.info("[Error] " + e.getMessage());
      HeadwayLogger.logStackTrace(e);

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog(browser.getPane().getWindow()
              .getFrame(), e.getMessage(), "Rename",
              JOptionPane.ERROR_MESSAGE);
        }
      });
    }
  }

  /**
   * For node "Util" under parent "core" the candidate is "core_Util", passed with the parent's
   * namespace and the node's type to RestructureNames.uniqueName, whose result is returned.
   */
  protected String qualifiedName(ViewNode node) {

    ViewNode parent = node.getParent();
    StringBuffer sbName = new StringBuffer();

    // Returns null for nodes that have no parent or sit directly under the root, and the caller
    // then skips them.
    if (node.getParent() == null || node.getParent().isRoot()) {
      return null;
    }

    sbName.append(node.getParent().getName(false));
    sbName.append("_");
    sbName.append(node.getName(false));

    return RestructureNames.uniqueName(RestructureNames.namespaceOf(parent),
        sbName.toString(), node.getType());

  }

}
