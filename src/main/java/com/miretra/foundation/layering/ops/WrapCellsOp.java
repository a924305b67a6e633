/*
 * Moves the selected cells of one grid into a new compound wrapper cell. The wrapper is then
 * placed where the first selected cell of the lowest layer stood. The constructor rejects a
 * selection spanning grids or models, and validate repeats those checks. execute creates the
 * wrapper, moves the cells layer by layer into the wrapper's child grid, and then calls
 * placeWrapper. placeWrapper repositions the wrapper, refreshes the container and rearranges the
 * model.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.CellContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps cells of one grid into a new compound cell.
 */
public class WrapCellsOp extends LayeringEvent {
  /**
   * Maps each selected cell to itself. It drops duplicates and serves in execute as the membership
   * test for cells to wrap.
   */
  protected final HashMap cellMap = new HashMap();
  protected final LayeringModel model;
  protected final Grid grid;
  /**
   * Null until execute creates it; getTarget returns it.
   */
  private Cell wrapper = null;

  public WrapCellsOp(Collection selection) {
    this(selection.toArray());
  }

  /**
   * Non-Cell items are skipped. A Cell on a different grid or in a different model from the first
   * Cell throws IllegalArgumentException. A selection with no Cells leaves grid and model null.
   */
  public WrapCellsOp(Object[] vsDescendants) {
    Grid finalGrid = null;
    LayeringModel finalModel = null;

    if (vsDescendants != null) {
      for (int i=0; i<vsDescendants.length; i++) {
        Object item = vsDescendants[i];
        if (item instanceof Cell) {
          Cell cell = (Cell)item;
          cellMap.put(cell, cell);

          if (finalGrid == null)
            finalGrid = cell.getLayer().getGrid();
          else {
            if (finalGrid != cell.getLayer().getGrid())
              throw new IllegalArgumentException("Only cells on the same grid can be wrapped");
          }

          if (finalModel == null)
            finalModel = cell.getLayer().getGrid().getModel();
          else {
            if (finalModel != cell.getLayer().getGrid().getModel())
              throw new IllegalArgumentException("Only cells in the same model can be wrapped");
          }

        }
      }//for
    }

    grid = finalGrid;
    model = finalModel;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#canUndo()
   */
  @Override
  public boolean canUndo() {
    return true;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#getTarget()
   */
  @Override
  public LayeredObject getTarget() {
    return getWrapper();
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#validate()
   */
  @Override
  public String validate() {
    // An empty selection is rejected before any grid is touched.
    if (cellMap == null || cellMap.size() <= 0)
      return "No cells to wrap";

    Grid finalGrid = null;
    LayeringModel finalModel = null;
    for (Iterator it = cellMap.values().iterator(); it.hasNext();) {
      Object item = it.next();
      if (item instanceof Cell) {
        Cell cell = (Cell)item;

        if (finalGrid == null)
          finalGrid = cell.getLayer().getGrid();
        else {
          if (finalGrid != cell.getLayer().getGrid())
            return "Only cells on the same grid can be wrapped";
        }

        if (finalModel == null)
          finalModel = cell.getLayer().getGrid().getModel();
        else {
          if (finalModel != cell.getLayer().getGrid().getModel())
            return "Only cells in the same model can be wrapped";
        }

      }
      else
        return "Only cells can be wrapped";
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#getModel()
   */
  @Override
  public LayeringModel getModel() {
    return model;
  }

  public Cell getWrapper() {
    return wrapper;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#execute()
   */
  @Override
  public String execute() {
    // Any validation message stops execute before changes are made, with the fixed reply "Not
    // Valid".
    if (this.validate() != null)
      return "Not Valid";

    // The wrapper and its child grid must exist before cells can be moved into it.
    this.createWrapper();

    int lowestLayerIndex = -1;
    int firstPosition = -1;
    int firstUnwrappedPosition = -1;
    int position; boolean allWrapped;
    HashMap map = new HashMap();

    // Each pass finds the layer with the lowest index among cells not yet moved. It gives the
    // wrapper a new child layer and moves that layer's selected cells into it in order. Layer
    // order is kept, and the loop ends once map holds every selected cell.
    while (map.size() < cellMap.size()) {

      Layer layer = null;

      for (Iterator it = cellMap.values().iterator(); it.hasNext();) {
        Cell cell = (Cell)it.next();

        if (map.get(cell) != null)
          continue;
        if (layer == null)
          layer = cell.getLayer();
        else if (cell.getLayer().getIndex() < layer.getIndex())
          layer = cell.getLayer();
      }//for

      if (layer != null) {
        Layer wrapperLayer = wrapper.getChildGrid().addLayer();
        // The layer's cells are copied first because removeCell changes the layer while it is
        // being walked.
        List list = new ArrayList();
        for (int j = 0; j < layer.getCellCount(); j++) {
          list.add(layer.getCell(j));
        }
        allWrapped = true;
        for (int j = 0; j < list.size(); j++) {
          Cell cell = (Cell)list.get(j);
          if (cellMap.get(cell) != null) {
            // Only the first pass sets these, so they record the lowest layer's index and the
            // position of its first selected cell.
            if (lowestLayerIndex == -1)
              lowestLayerIndex = layer.getIndex();
            if (firstPosition == -1)
              firstPosition = cell.getPosition();
            layer.removeCell(cell);
            position = wrapperLayer.getCellCount();
            wrapperLayer.insertCell(position, cell);
            map.put(cell, cell);
          }
          else {
            allWrapped = false;
          }
        }
        // Also set on the first pass only. The value is 0 when every cell of the lowest layer was
        // wrapped and 1 otherwise. For example, a layer [a,b] with both selected gives 0, and that
        // layer is removed just below.
        if (firstUnwrappedPosition == -1) {
          if (allWrapped)
            firstUnwrappedPosition = 0;
          else
            firstUnwrappedPosition = 1;
        }
        // A layer left empty by the move is dropped from its grid.
        if (layer.getCellCount() == 0)
          layer.getGrid().removeLayer(layer);
      }//if
    }//while

    this.placeWrapper(lowestLayerIndex, firstPosition, firstUnwrappedPosition);

    return null;
  }

  /**
   * Creates the wrapper cell in a new layer of the grid.
   */
  private void createWrapper() {
    // The wrapper starts in a layer of its own; placeWrapper later moves it to the recorded spot.
    wrapper = grid.addLayer().createCell();
    wrapper.setDescription((String)null);
    wrapper.setCompound(true);
    wrapper.createChildGrid();
    wrapper.setExpanded(true);
  }

  private void placeWrapper(int layerIndex, int position, int firstUnwrappedPosition) {
    // When no cell was moved, both values are still -1 and the wrapper stays in its own layer. The
    // container is still refreshed and the model arranged below.
    if ((layerIndex > -1) && (position > -1)) {
      Grid grid;
      Layer currentLayer = wrapper.getLayer();
      currentLayer.removeCell(wrapper);
      Layer layer = null;
      // when all cells of the lowest layer were wrapped that layer was removed
      if (firstUnwrappedPosition == 0)
        layer = this.grid.insertLayer(layerIndex);
      else
        layer = this.grid.getLayer(layerIndex);
      layer.insertCell(position, wrapper);
      // The wrapper's temporary layer is removed once it is empty.
      if (currentLayer.getCellCount() == 0) {
        grid = currentLayer.getGrid();
        grid.removeLayer(currentLayer);
      }
    }
    ArrayList list = new ArrayList();

    // Only a CellContainer is refreshed before the model is arranged, with an empty list passed to
    // CellArranger.
    if (getModel().getContainer() instanceof CellContainer)
      ((CellContainer)getModel().getContainer()).refresh(getModel());
    CellArranger.arrange(this.getModel(), false, list);
  }

}
