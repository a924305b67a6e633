/*
 * Removes one model from its layering system, finding the system through the model itself when
 * applyChanges runs; getModel returns the same model both before and after the removal.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.RuntimeModel;

/**
 * Purpose  : Operation to delete a model from its layering system.
 */

public class DeleteModelOp extends LayeringEdit {

  public DeleteModelOp(Model model) {
    this.model = model;
  }

  @Override
  public boolean needsRefresh() {
    return false;
  }

  @Override
  public boolean isCreating() {
    // Reported as creating, so MutableRuntime.process takes its creating branch for this delete as
    // well.
    return true;
  }

  @Override
  public Model getModel() {
    return model;
  }

  @Override
  public void applyChanges() {
    model.getSystem().removeModel(model);
  }

  final Model model;
  RuntimeModel runtime = null;

}
