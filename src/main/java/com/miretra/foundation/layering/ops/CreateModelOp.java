/*
 * Creates a model in a layering system as an edit. applyChanges either copies the parent model
 * into the system through ModelCopier or adds an empty model, and keeps the result in
 * createdModel. getModel returns that model only after applyChanges has run; before then it logs a
 * message and returns null. A created model with no contents is marked not dirty.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.ModelCopier;
import com.miretra.logging.HeadwayLogger;

import java.util.HashMap;

/**
 * Purpose  : Operation to create a model in the layering system.
 */

public class CreateModelOp extends LayeringEdit {

  /**
   * The system that receives the copied or new model.
   */
  public final LayeringSystem model;
  public final Model parent;

  public CreateModelOp(LayeringSystem model, Model parent) {
    this.model = model;
    this.parent = parent;
  }

  /**
   * Copies the given layering when it is a diagram of a system; any other layering gives a new
   * empty diagram.
   */
  public CreateModelOp(LayeringSystem model, LayeringModel parent) {
    this(model, parent instanceof Model ? (Model) parent : null);
  }

  @Override
  public boolean needsRefresh() {
    // No refresh is asked for, so MutableRuntime.process skips its sync before performing this op
    // and recalculates afterwards only if the op is reported not finished.
    return false;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public boolean hasModel() {
    return false;
  }

  @Override
  public Model getModel() {
    if (createdModel != null)
      return createdModel;
    else {
      HeadwayLogger.info("Call to OpCreateModel::getModel before op performed, so will have to return null");
      return null;
    }
  }

  @Override
  public void applyChanges() {
    // Copy the parent model into the system, or add a new empty model
    createdModel = parent != null ? ModelCopier.copyModel(parent, model, new HashMap()) : model.addModel();
    // A copy or new model that ends up empty is cleared of its dirty flag, so creating it alone
    // does not leave it marked as changed.
    if (createdModel.getContents().size() == 0) {
      createdModel.setDirty(false);
    }
  }

  private Model createdModel;

}
