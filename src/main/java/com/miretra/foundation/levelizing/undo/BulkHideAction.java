/*
 * Hides the hierarchy nodes behind a list of cells in bulk. collectTargets gathers the nodes, and
 * execute applies one bulk-hide diff per target through the editor, joining error messages and
 * recording the targets of each successful diff's sub-actions as affected.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.actions.ActionFactory;
import com.miretra.foundation.restructuring.actions.BulkFilterDiff;
import com.miretra.foundation.restructuring.actions.RestructuringAction;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;
import com.miretra.logging.HeadwayLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BulkHideAction extends BaseBulkAction {

  public BulkHideAction(RestructuringEditor editor,
                        LevelizedStructureMap levelizedModel,
                        List<Cell> cellList) {
    super(editor, levelizedModel, cellList, true);
  }

  @Override
  protected ArrayList<HiViewObject>
      collectTargets(List<Cell> cellList) {

    // Only non-composite cells with a bound node contribute; a null or empty list gives an empty
    // result.
    ArrayList nodes = new ArrayList();

    if (cellList != null && cellList.size() > 0) {
      for (int i = 0; i < cellList.size(); i++) {
        if (cellList.get(i) instanceof Cell) {
          Cell cell = cellList.get(i);
          if (!cell.isComposite()) {
            if (cell.getBinding() != null &&
                cell.getBinding().getNode() != null) {
              nodes.add(cell.getBinding().getNode());
            }
          }
        }
      }
    }

    return nodes;
  }

  @Override
  protected BulkFilterDiff createDiff(HiViewObject targetNode) {
    return ActionFactory.
        createBulkHide(targetNode);
  }

  @Override
  public boolean isBulk() {
    return true;
  }

  @Override
  public String execute() {

    try {
      String errorMessage = null;
      // Each target is applied on its own, so one failure does not stop the rest. Messages are
      // joined with ";", e.g. failures "x" and "y" give "x;y", and the result is null when every
      // target succeeds.
      Iterator it = this.targets.iterator();
      while (it.hasNext()) {
        HiViewObject targetNode = (HiViewObject)it.next();
        BulkFilterDiff diff = this.createDiff(targetNode);
        String message = this.editor.apply(
            diff);
        if (message != null) {
          if (errorMessage != null)
            errorMessage += ";" + message;
          else
            errorMessage = message;
        }
        else {
          // On success, every sub-action's target is recorded as affected, not just the target
          // node.
          Iterator actions = diff.getActions().
              iterator();
          while (actions.hasNext()) {
            RestructuringAction subAction =
                (RestructuringAction)actions.next();
            getAffectedNodes().add(subAction.
                getTarget());
          }
        }
      }
      return errorMessage;
    }
    catch (Exception exception) {
      // An exception ends the loop; it is logged with its stack trace and its message is returned
      // as the error.
      HeadwayLogger.error(exception.getMessage());
      HeadwayLogger.logStackTrace(exception);
      return exception.getMessage();
    }

  }

}
