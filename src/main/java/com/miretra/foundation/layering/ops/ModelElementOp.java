/*
 * Base for edits on one model whose result is an association. Subclasses implement applyChanges
 * and set dependency. getTargetElement then reports the cell that association belongs to, or null
 * while none is set.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Association;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;

/**
 * Purpose  : Base class for operations that insert an association into the model.
 */

public abstract class ModelElementOp extends LayeringEdit {

  public ModelElementOp(Model model) {
    this.model = model;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public LayeringElement getTargetElement() {
    return getDependency() != null ? getDependency().getCell() : null;
  }

  @Override
  public Model getModel() {
    return model;
  }

  public Association getDependency() {
    return dependency;
  }

  @Override
  public abstract void applyChanges();

  private final Model model;
  /**
   * Starts null; subclasses assign it when they apply.
   */
  protected Association dependency = null;

}
