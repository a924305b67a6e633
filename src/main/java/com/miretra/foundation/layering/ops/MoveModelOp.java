/*
 * Moves a model within the system's model order by handing target and atEnd to the system's
 * moveModel when the op is applied.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.logging.HeadwayLogger;

/**
 * Purpose  : Operation to move a model in the model order.
 */

public class MoveModelOp extends LayeringEdit {

  private final LayeringSystem model;
  private final Model target;
  /**
   * Passed unchanged to moveModel, which decides what it means as a position.
   */
  private final boolean atEnd;

  public MoveModelOp(LayeringSystem model, Model target, boolean atEnd) {
    this.model = model;
    this.target = target;
    this.atEnd = atEnd;
  }

  @Override
  public boolean isCreating() {
    return false;
  }

  /**
   * The target is fixed at construction, so the null branch and its log message occur only when
   * the op was built with a null target.
   */
  @Override
  public Model getModel() {
    if (target != null)
      return target;
    else {
      HeadwayLogger.info("Call to OpMoveModel::getModel before op performed, so will have to return null");
      return null;
    }
  }

  @Override
  public void applyChanges() {
    model.moveModel(target, atEnd);
  }


}
