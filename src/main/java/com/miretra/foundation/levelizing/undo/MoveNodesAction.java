/*
 * Moves the hierarchy nodes behind a selection of cells with one move action, built from those
 * nodes, an anchor and a name, and applied through the editor. The constructor gathers the nodes
 * and picks the anchor; execute validates again, and a missing name or an empty node list marks
 * the action failed.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.actions.ActionFactory;
import com.miretra.foundation.restructuring.actions.CellNodeCollector;
import com.miretra.foundation.restructuring.actions.RestructuringAction;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;
import com.miretra.logging.HeadwayLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoveNodesAction extends BaseLevelAction {

  protected String name = null;
  protected HiViewObject anchor = null;
  protected ArrayList<HiViewObject> nodes = null;

  public MoveNodesAction(RestructuringEditor editor,
                         LevelizedStructureMap levelizedModel,
                         String name,
                         List<Cell> cells) {

    super(editor, levelizedModel);
    this.name = name;
    if (cells != null && cells.size() > 0) {
      // Keyed by node, so a node reached through several cells is moved once. Composite cells
      // contribute through CellNodeCollector, other cells their bound node, and cells without one
      // are skipped.
      HashMap mapOfNodes = new HashMap();
      for (int i = 0; i < cells.size(); i++) {
        Cell cell = cells.get(i);
        if (cell.isComposite())
          CellNodeCollector.collect(cell, mapOfNodes);
        else
          if (cell.getBinding() != null && cell.getBinding().getNode() != null)
          mapOfNodes.put(cell.getBinding().getNode(), cell.getBinding().getNode());
      }
      this.nodes = new ArrayList<>(mapOfNodes.values());
      // The anchor is the parent of the first node taken from the map's values, which is not
      // necessarily the first cell's node; e.g. nodes a.X and a.Y give anchor a. With no nodes,
      // nodes is an empty list and anchor stays null.
      if (!this.nodes.isEmpty())
        this.anchor = nodes.get(0).getParent();
    }
  }

  @Override
  public boolean isFilter() {
    return false;
  }

  @Override
  public boolean modifiesModel() {
    return true;
  }

  @Override
  public String validate() {
    // Covers both a null list (no cells given) and an empty one.
    if (this.nodes == null || this.nodes.size() == 0) {
      this.failed = true;
      return "No nodes to move";
    }
    return null;
  }

  @Override
  public String execute() {

    try {

      // execute validates again, so a failure also sets failed before anything is applied.
      String errorMessage = this.validate();
      if (errorMessage != null)
        return errorMessage;
      else {
        if (name != null) {
      RestructuringAction action = ActionFactory.createMove(this.
                    nodes, this.
                    anchor, this.
                    name);
          errorMessage = this.editor.apply(
              action);
          // The move's target is recorded only on success.
          if (errorMessage == null)
            getAffectedNodes().add(action.getTarget());

          return errorMessage;
        }
        else {
          // Without a name nothing is applied and the action is marked failed.
          this.failed = true;
          return "No name.";
        }
      }

    }

    catch (Exception exception) {
      HeadwayLogger.error(exception.getMessage());
      HeadwayLogger.logStackTrace(exception);
      return exception.getMessage();
    }

  }

}
