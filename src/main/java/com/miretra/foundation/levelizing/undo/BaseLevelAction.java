/*
 * Base for actions on a levelized structure map. It is a layering event that holds the editor and
 * the map, with defaults of not filtering, not modifying the model, always applicable and having
 * no subject. Its model is the map's root layer, and addAllNodes marks every node gathered from
 * that root as affected.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;

import java.util.List;

/**
 * Base of the actions run against a levelized structure map.
 */
abstract class BaseLevelAction extends LayeringEvent {

  protected final RestructuringEditor editor;
  protected final LevelizedStructureMap lsm;

  public BaseLevelAction(RestructuringEditor interactor,
                         LevelizedStructureMap levelizedModel) {
    this.editor = interactor;
    this.lsm = levelizedModel;
  }

  @Override
  public boolean isFilter() {
    return false;
  }

  @Override
  public boolean modifiesModel() {
    return false;
  }

  @Override
  public boolean isApplicable() {
    return true;
  }

  @Override
  public LayeredObject getSubject() {
    return null;
  }

  @Override
  public LayeringModel getModel() {
    return this.lsm.getRoot();
  }

  protected void addAllNodes() {
    // The raw List cast lets the collected nodes be added whatever their declared element type.
    this.getAffectedNodes().addAll(
        (List)lsm.getRoot().collectNodes(true, true, true));
  }

}
