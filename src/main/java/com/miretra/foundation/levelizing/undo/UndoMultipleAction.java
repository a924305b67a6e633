/*
 * Undoes the whole history. It calls undoLast while undoable entries remain; when one fails, it
 * falls back to undo until a step reports a message or nothing is left. The first message from
 * undo ends the action, and it returns null when no undo step reported one.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;
import com.miretra.logging.HeadwayLogger;

public class UndoMultipleAction extends BaseUndoAction {

  public UndoMultipleAction(
      RestructuringEditor editor,
      LevelizedStructureMap levelizedModel) {
    super(editor, levelizedModel);
  }

  @Override
  public String execute() {
    try {
      while (this.editor.getSession().getHistory().hasUndoable()) {
        String lastMessage = this.editor.undoLast();
        // A successful undoLast goes on to the next undoable entry.
        if (lastMessage == null)
          continue;
        // with no action to undo first, the filter's own failure ends the loop
        if (!this.editor.getSession().getHistory().canUndo())
          return lastMessage;

        // keep undoing until a step reports a message
        while (this.editor.getSession().getHistory().canUndo()) {
          String errorMessage = this.editor.undo();
          if (errorMessage != null)
            return errorMessage;
        }
      }

      // Once no undoable entries remain, the steps undo can still take are drained, and the first
      // message is returned.
      while (this.editor.getSession().getHistory().canUndo()) {
        String errorMessage = this.editor.undo();
        if (errorMessage != null)
          return errorMessage;
      }
    }
    catch (Exception exception) {
      // Exceptions are logged and reported with the advice to unfilter items.
      HeadwayLogger.error(exception.getMessage());
      HeadwayLogger.logStackTrace(exception);
      return
          "Cannot undo beyond this point, I'm afraid. Try unfiltering items \n[" +
          exception.getMessage() + "].";
    }

    return null;
  }

}
