/*
 * Holds the nodes a bulk filter or unfilter works on, gathered once from the cells at
 * construction. One flag makes the action either filtering or unfiltering. Subclasses choose the
 * nodes and build one BulkFilterDiff per node.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.levelizing.LevelizedStructureMap;
import com.miretra.foundation.restructuring.actions.BulkFilterDiff;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the actions that filter (or unfilter) the model nodes of many cells at once.
 */
abstract class BaseBulkAction extends BaseLevelAction {

  /** The model nodes to act on, collected from the cells at construction. */
  protected final ArrayList<HiViewObject> targets;
  /**
   * True for filtering; isFilter and isUnfilter always return opposite values from it.
   */
  private final boolean filter;

  public BaseBulkAction(RestructuringEditor editor,
                        LevelizedStructureMap levelizedModel,
                        List<Cell> cellList, boolean filter) {
    super(editor, levelizedModel);
    this.filter = filter;
    // The flag is set before collectTargets runs, so an implementation may already read isFilter;
    // the field is never reassigned afterwards.
    this.targets = collectTargets(cellList);
  }

  /**
   * The model nodes of the given cells that the action works on.
   */
  protected abstract ArrayList<HiViewObject> collectTargets(List<Cell> cellList);

  /**
   * The restructuring step for one node.
   */
  protected abstract BulkFilterDiff createDiff(HiViewObject targetNode);

  @Override
  public boolean isFilter() {
    return filter;
  }

  @Override
  public boolean isUnfilter() {
    return !filter;
  }

  @Override
  public boolean modifiesModel() {
    return true;
  }

  /**
   * Runs only when there is something to act on.
   */
  @Override
  public String validate() {
    // A null or empty target list refuses the action with a message, and any node at all lets it
    // run.
    return targets == null || targets.isEmpty() ? "Nothing selected" : null;
  }
}
