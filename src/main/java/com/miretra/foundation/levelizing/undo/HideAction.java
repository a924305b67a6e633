/*
 * Hides one hierarchy object, recursively or not, by applying a filter diff through the editor. It
 * counts as a filter that modifies the model, and validation always passes.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.actions.ActionFactory;
import com.miretra.foundation.restructuring.actions.FilterDiff;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;
import com.miretra.logging.HeadwayLogger;

public class HideAction extends BaseLevelAction {

  private final HiViewObject hideTarget;
  private final boolean recursive;

  public HideAction(RestructuringEditor editor,
                    LevelizedStructureMap levelizedModel,
                    HiViewObject hideTarget,
                    boolean recursive) {

    super(editor, levelizedModel);
    this.hideTarget = hideTarget;
    this.recursive = recursive;
  }

  @Override
  public String validate() {
    // No precondition is checked, not even a null target.
    return null;
  }

  @Override
  public boolean isFilter() {
    return true;
  }

  @Override
  public boolean modifiesModel() {
    return true;
  }

  @Override
  public String execute() {

    try {

      FilterDiff filterDiff
          = ActionFactory.createHide(this.
                hideTarget,
                this.
                recursive);

      String errorMessage = this.editor.apply(filterDiff);
      // The diff's target is recorded as affected only when the editor reports no error.
      if (errorMessage == null)
        this.getAffectedNodes().add(filterDiff.getTarget());

      return errorMessage;
    }

    catch (Exception exception) {
      // Exceptions are logged and their message is returned as the error.
      HeadwayLogger.error(exception.getMessage());
      HeadwayLogger.logStackTrace(exception);
      return exception.getMessage();
    }

  }

}
