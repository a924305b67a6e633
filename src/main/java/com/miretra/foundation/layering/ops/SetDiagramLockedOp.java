/*
 * Diagram property operation that, when applied, locks or unlocks its diagram from a text value.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringModel;

/**
 * Locks ("true") or unlocks a diagram.
 */
public class SetDiagramLockedOp extends DiagramPropertyOp {

  private final String value;

  public SetDiagramLockedOp(LayeringModel diagram, String value) {
    super(diagram);
    this.value = value;
  }

  @Override
  protected void apply() {
    // Only "true", in any case, locks; null or any other text unlocks.
    diagram.setLocked(Boolean.parseBoolean(value));
  }
}
