/*
 * Clears the modified flag on every cell in the edit's cell map and applies pending expansion
 * changes. Leaf cells apply their own expansion, while composite cells apply it to the cells of
 * their container; the model then refreshes each mapped cell. The edit is not undoable, and
 * getAttachments reports only the selected cell's node when that cell is a leaf.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.ops.CellSetEdit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Applies pending expansion changes to a set of cells.
 */
public class ApplyExpansionAction extends CellSetEdit {

  final boolean updateProperties;

  public ApplyExpansionAction(Collection items, boolean updateProperties) {
    super(items);
    this.updateProperties = updateProperties;
  }

  @Override
  public boolean isUndoable() {
    return false;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public void applyChanges() {

    // With no cell map there is nothing to apply.
    if (cellMap == null) {
      return;
    }

    Iterator i = cellMap.values().iterator();

    while (i.hasNext()) {

      Cell cell = (Cell) i.next();

      cell.setModified(false);

      if (!cell.isComposite() && cell.hasExpansionChange()) {
        cell.applyExpansion();
      } else if (cell.isComposite() && cell.hasExpansionChange()) {
        // Only one level is handled: composite cells inside the container get their modified flag
        // cleared but no expansion applied.
        updateNodes(cell.getContainer().getCells());
      }

      getModel().refresh(cell, true, updateProperties);
    }

  }

  private void updateNodes(List list) {

    Iterator i = list.iterator();

    while (i.hasNext()) {

      Cell cell = (Cell) i.next();
      cell.setModified(false);

      if (!cell.isComposite() && cell.hasExpansionChange()) {
        cell.applyExpansion();
      }
    }

  }

  @Override
  public ArrayList getAttachments() {

    // Returns an empty list when the selected cell is composite, and null when there is no
    // selected cell or it has no entry.
    if (selectedCell != null && selectedCell.getEntry() != null) {

      ArrayList affectedNodes = new ArrayList();

      if (!selectedCell.isComposite()) {
        affectedNodes.add(selectedCell.getEntry().getNode());
      }

      return affectedNodes;

    } else {
      return null;
    }

  }

}
