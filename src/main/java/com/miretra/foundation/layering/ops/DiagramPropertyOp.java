/*
 * The base of undoable events that change one property of a diagram. execute runs validate, which
 * rejects only a null diagram, and calls the subclass's apply only when validation passes.
 * Subclasses can therefore use the diagram in apply without checking it.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Base of the events that set one property of a diagram.
 */
abstract class DiagramPropertyOp extends LayeringEvent {

  protected final LayeringModel diagram;

  protected DiagramPropertyOp(LayeringModel diagram) {
    this.diagram = diagram;
  }

  @Override
  public String validate() {
    return diagram == null ? "No diagram selected" : null;
  }

  @Override
  public LayeringModel getModel() {
    return diagram;
  }

  @Override
  public boolean canUndo() {
    return true;
  }

  @Override
  public String execute() {
    // Validating again here means a caller that skips validate still gets the error message
    // instead of a null dereference in apply.
    String error = validate();
    if (error != null) return error;
    apply();
    return null;
  }

  /**
   * Sets the property; called only when the event is valid.
   */
  protected abstract void apply();
}
