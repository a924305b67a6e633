/*
 * Base for actions on a levelized structure map, run through a restructuring editor, that always
 * report they modify the model and always report they cannot themselves be undone.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;

/**
 * Base of the actions that undo restructuring steps of a levelized structure map. They change
 * the model, and are themselves not undone.
 */
abstract class BaseUndoAction extends BaseLevelAction {

  public BaseUndoAction(RestructuringEditor editor,
                        LevelizedStructureMap levelizedModel) {
    super(editor, levelizedModel);
  }

  @Override
  public boolean modifiesModel() {
    return true;
  }

  @Override
  public boolean canUndo() {
    return false;
  }
}
