/*
 * Reverses the hiding of one hierarchy object by applying an unhide diff through the editor. It
 * counts as an unfilter that modifies the model, and its result is valid unless the first affected
 * node is not visible.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.actions.ActionFactory;
import com.miretra.foundation.restructuring.actions.UnfilterDiff;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;
import com.miretra.logging.HeadwayLogger;

public class UnhideAction extends BaseLevelAction {

  private final HiViewObject hideTarget;

  public UnhideAction(RestructuringEditor editor,
                      LevelizedStructureMap levelizedModel,
                      HiViewObject hideTarget
      ) {

    super(editor, levelizedModel);
    this.hideTarget = hideTarget;
  }

  @Override
  public String validate() {
    return null;
  }

  @Override
  public boolean isUnfilter() {
    return true;
  }

  @Override
  public boolean modifiesModel() {
    return true;
  }

  @Override
  public boolean hasValidResult() {
    // Only the first affected node is checked: the result is invalid when that node exists and is
    // not visible.
    if (getAffectedNodes() != null) {
      if (getAffectedNodes().get(0) != null) {
        if (!getAffectedNodes().get(0).isVisible())
          return false;
      }
    }
    return true;
  }

  @Override
  public String execute() {

    try {
      // A null target returns a message without touching the editor, and failed is left as it was.
      if (this.hideTarget == null)
        return ("Nothing to unhide.");

      else {
        UnfilterDiff undiff = ActionFactory.createUnhide(this.
            hideTarget);
        String errorMessage = this.editor.apply(undiff);
        // A failing apply marks the action failed and records no node; a successful one records
        // the diff's target.
        if (errorMessage != null)
          failed
              = true;
        else
          getAffectedNodes().
              add(undiff.getTarget());

        return errorMessage;
      }

    }

    catch (Exception exception) {
      // Exceptions are logged and their message is returned as the error.
      HeadwayLogger.error(exception.getMessage());
      HeadwayLogger.logStackTrace(exception);
      return exception.getMessage();
    }

  }

}
