/*
 * Diagram property operation that, when applied, sets its diagram's name to the given text.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringModel;

/**
 * Renames a diagram.
 */
public class SetDiagramNameOp extends DiagramPropertyOp {

  private final String value;

  public SetDiagramNameOp(LayeringModel diagram, String value) {
    super(diagram);
    this.value = value;
  }

  @Override
  protected void apply() {
    // The text goes in unchanged, null included.
    diagram.setName(value);
  }
}
