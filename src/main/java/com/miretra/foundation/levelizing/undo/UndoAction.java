/*
 * Undoes one step of the editor's history. On success every node of the map is marked affected. A
 * failure is passed through unchanged when no filter is active, and wrapped with advice to
 * unfilter when one is.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;
import com.miretra.logging.HeadwayLogger;

public class UndoAction extends BaseUndoAction {

  public UndoAction(RestructuringEditor editor,
                    LevelizedStructureMap levelizedModel) {
    super(editor, levelizedModel);
  }

  @Override
  public String execute() {
    try {
      // Nothing is tried when the history cannot undo; a fixed message is returned instead.
      if (this.editor.getSession().getHistory().canUndo()) {
        String errorMessage = this.editor.undo();
        if (errorMessage != null) {
          if (!this.editor.getFilter().isFiltering())
            return errorMessage;
          else
            return "Cannot undo beyond this point, I'm afraid. Try unfiltering items.\n(" + errorMessage + ")";
        }
        else {
          // Every node is marked, since the undone step may touch any part of the map.
          addAllNodes();
          return errorMessage;
        }
      }
      else
        return ("Can't undo.");
    }
    catch (Exception exception) {
      HeadwayLogger.error(exception.getMessage());
      HeadwayLogger.logStackTrace(exception);
      // Exceptions are logged and reported with the same advice as a failure under filtering.
      return
          "Cannot undo beyond this point, I'm afraid. Try unfiltering items \n[" +
          exception.getMessage() + "].";
    }
  }

}
