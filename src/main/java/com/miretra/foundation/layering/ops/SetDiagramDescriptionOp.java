/*
 * Sets a diagram's description in the apply hook of DiagramPropertyOp, which has already checked
 * that the diagram is not null.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringModel;

/**
 * Sets the description of a diagram.
 */
public class SetDiagramDescriptionOp extends DiagramPropertyOp {

  private final String value;

  public SetDiagramDescriptionOp(LayeringModel diagram, String value) {
    super(diagram);
    this.value = value;
  }

  @Override
  protected void apply() {
    diagram.setDescription(value);
  }
}
