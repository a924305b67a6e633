/*
 * Undoes filter steps: one step through undoLast, or every undoable entry when undoAll is set. The
 * targets of each undone action become affected nodes, with a composite action contributing each
 * sub-action's target.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.actions.CompositeAction;
import com.miretra.foundation.restructuring.actions.RestructuringAction;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;
import com.miretra.logging.HeadwayLogger;

import java.util.Iterator;

public class UndoFilterAction extends BaseUndoAction {

  /**
   * Chooses between the loop over all undoable entries and a single step.
   */
  private final boolean undoAll;

  public UndoFilterAction(RestructuringEditor editor,
                          LevelizedStructureMap levelizedModel,
                          boolean undoAllFilters) {
    super(editor, levelizedModel);
    this.undoAll = undoAllFilters;
  }

  @Override
  public String execute() {
    // Repeats single steps while undoable entries remain, stopping at the first step that fails
    // and returning its message. Null when every step succeeded.
    if (this.undoAll) {
      String result = null;
      while (this.editor.getSession().getHistory().hasUndoable()) {
        String message = undoStep();
        if (message != null) {
          if (result != null)
            result +=
                "\n" + message;
          else result = message;
          break;
        }
      }
      return result;
    }
    else return undoStep();
  }

  private String undoStep() {
    try {
      if (this.editor.getSession().getHistory().hasUndoable()) {
        // The entry is peeked before undoLast runs, so the targets recorded are those of the step
        // being undone.
        RestructuringAction actionToUndo
            = this.editor.getSession().getHistory().
            peekUndoable();
        String errorMessage = this.editor.undoLast();
        if (errorMessage == null) {
          // A composite action contributes each sub-action's target; any other action contributes
          // its own.
          if (actionToUndo instanceof CompositeAction) {
            Iterator it
                =
                ( (CompositeAction)actionToUndo).getActions().iterator();
            while (it.hasNext()) {
              RestructuringAction subAction
                  = (RestructuringAction)it.next();
              this.
                  getAffectedNodes().add(subAction.
                           getTarget());
            }
          }
          else {
            this.getAffectedNodes().add(actionToUndo.getTarget());
          }
          return errorMessage;
        }
        else {
          // While a filter is active, the editor's message is returned as is; otherwise it is
          // wrapped with advice.
          if (this.editor.getFilter().isFiltering())
            return errorMessage;
          else
            return
                "Cannot undo filter beyond this point, I'm afraid. Try clearing or undoing some actions. \n[" +
                errorMessage + "]";
        }
      }
      else
        return ("Can't undo.");
    }
    catch (Exception exception) {
      // Exceptions are logged and wrapped with the same advice as a failure.
      HeadwayLogger.error(exception.getMessage());
      HeadwayLogger.logStackTrace(exception);
      return
          "Cannot undo filter beyond this point, I'm afraid. Try clearing or undoing some actions \n[" +
          exception.getMessage() + "].";
    }
  }

}
