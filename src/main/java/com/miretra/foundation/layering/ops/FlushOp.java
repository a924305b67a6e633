/*
 * Wraps a flush of the model's pending changes as an edit that reports itself reversible and asks
 * for no fix-up. applyChanges flushes only when a model is present and has pending changes, so a
 * null or unchanged model does nothing.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.Model;

/**
 * Purpose  : Operation to flush any pending changes of the model.
 */

public class FlushOp extends LayeringEdit {

  public FlushOp(Model model) {
    this.model = model;
  }

  @Override
  public boolean isReversible() { return true; }

  @Override
  public boolean shouldFixUp() { return false; }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public Model getModel() {
    return model;
  }

  @Override
  public void applyChanges() {
    if (model != null && model.hasPendingChanges())
      model.flush();
  }

  public final Model model;

}
