/*
 * Copies every layer of a source diagram into the target cell's child grid, one new layer per
 * source layer, in source order. Each layer's cells are deep-copied together with their nested
 * grids. Only the top-level copies are added to the edit's attachments. The target is then marked
 * expanded. validate requires a target that is not detached and a source with at least one layer,
 * and both canApply and applyChanges depend on it.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.Model;

/**
 * Inserts the items of a diagram into a cell: each layer of the diagram becomes a new layer at
 * the bottom of the cell's nested grid, with copies of its cells (nested ones included). The
 * cell is expanded to show them, and the new top cells are attached.
 */
public class InsertItemsOp extends LayeringEdit {

  private final Cell target;
  private final LayeringModel items;

  public InsertItemsOp(Cell target, LayeringModel items) {
    this.target = target;
    this.items = items;
  }

  @Override
  public String validate() {
    if (target == null || target.isDetached()) return "No cell to insert the items into";
    if (items == null || items.getLayerCount() == 0) return "No items to insert";
    return null;
  }

  @Override
  public boolean canApply() {
    // Bound directly to validate, so whatever makes the op invalid also disables it.
    return validate() == null;
  }

  @Override
  public void applyChanges() {
    // The op does nothing when it is invalid; nothing at all is created in that case.
    if (validate() != null) return;
    Grid into = target.createChildGrid();
    for (int r = 0; r < items.getLayerCount(); r++) {
      Layer row = items.getLayer(r);
      // A new layer is created for every source layer, even one without cells.
      Layer layer = into.addLayer();
      for (int c = 0; c < row.getCellCount(); c++)
        getAttachments().add(copy(row.getCell(c), layer));
    }
    target.setExpanded(true);
  }

  /**
   * Copies the cell, and the cells nested in it, into the layer.
   */
  private static Cell copy(Cell original, Layer layer) {
    // The copy is created inside the given layer first, and its properties are filled in
    // afterwards.
    Cell copy = layer.addCell();
    copy.setName(original.getName());
    copy.setDescription(original.getDescription());
    // The pattern is copied only when the original has one, so a copy never receives
    // setPatternText(null).
    if (original.getPatternText() != null) copy.setPatternText(original.getPatternText());
    copy.setBinding(original.getBinding());
    copy.setExpanded(original.isExpanded());
    // Nested grids are copied by the same layer-by-layer walk as applyChanges, recursing once per
    // level of nesting.
    if (original.hasNestedModel()) {
      Grid from = original.getNestedModel();
      Grid to = copy.createChildGrid();
      for (int r = 0; r < from.getLayerCount(); r++) {
        Layer row = from.getLayer(r);
        Layer nested = to.addLayer();
        for (int c = 0; c < row.getCellCount(); c++)
          copy(row.getCell(c), nested);
      }
    }
    return copy;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public Model getModel() {
    // The model is the owning model of the target's grid; a target outside any grid gives null.
    return target != null && target.getGrid() != null ? target.getGrid().getOwningModel() : null;
  }

  @Override
  public LayeringElement getTargetElement() {
    return target;
  }
}
