/*
 * Diagram property operation that, when applied, turns the diagram's adjacent-layers-only rule on
 * or off from a text value.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringModel;

/**
 * Sets whether a diagram is strict ("true"): a cell may then depend only on the layer right below its own.
 */
public class SetDiagramStrictOp extends DiagramPropertyOp {

  private final String value;

  public SetDiagramStrictOp(LayeringModel diagram, String value) {
    super(diagram);
    this.value = value;
  }

  @Override
  protected void apply() {
    // Only "true", in any case, turns it on; null or any other text turns it off.
    diagram.setAdjacentLayersOnly(Boolean.parseBoolean(value));
  }
}
