/*
 * Checks that there is a layer in a grid and that the diagram is not locked. It then creates a
 * cell through the layer, names it when a name is given, and inserts it at the position. The cell
 * becomes the target, and the op is undoable.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Creates a new named cell in a layer, at the given position (counted from the left).
 */
public class CreateCellOp extends LayeringEvent {

  protected final Layer layer;
  protected final int position;
  protected final String name;

  /** The cell created, once the op has run. */
  public Cell createdCell = null;

  public CreateCellOp(Layer layer, int position, String name) {
    this.layer = layer;
    this.position = position;
    this.name = name;
  }

  @Override
  public String validate() {
    if (layer == null || layer.getGrid() == null) return "No layer to create the cell in";
    if (getModel() != null && getModel().isLocked()) return "The diagram is locked";
    return null;
  }

  @Override
  public boolean canUndo() {
    return true;
  }

  @Override
  public LayeringModel getModel() {
    return layer != null && layer.getGrid() != null ? layer.getGrid().getModel() : null;
  }

  @Override
  public LayeredObject getTarget() {
    return createdCell;
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    // The cell is created through the layer and then inserted at the position; the position is not
    // checked here, so its range is whatever the layer's insert accepts.
    Cell cell = layer.addCell();
    // A null name leaves the cell with whatever name the layer gave it.
    if (name != null) cell.setName(name);
    layer.insertCell(position, cell);
    createdCell = cell;
    return null;
  }
}
