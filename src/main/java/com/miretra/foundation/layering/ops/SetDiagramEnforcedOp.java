/*
 * Sets a diagram's enforced flag from a string in DiagramPropertyOp's apply hook.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringModel;

/**
 * Sets whether a diagram is enforced ("true" or "false").
 */
public class SetDiagramEnforcedOp extends DiagramPropertyOp {

  private final String value;

  public SetDiagramEnforcedOp(LayeringModel diagram, String value) {
    super(diagram);
    this.value = value;
  }

  @Override
  protected void apply() {
    // parseBoolean gives true only for "true" in any case; null and any other text give false.
    diagram.setEnforced(Boolean.parseBoolean(value));
  }
}
