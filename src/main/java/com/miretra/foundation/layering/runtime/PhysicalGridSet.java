package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringContext;

import java.awt.Color;

/**
 * This object defines a physical grid set.
 *
 */
public class PhysicalGridSet extends GridSet {

  /**
   * Creates a new physical grid set
   */
  public PhysicalGridSet(LayeringContext CONTEXT) {
    // The grid set always reports itself as visible, snapping and physical.
    super(CONTEXT);
    }

  // implement the appropriate GridSet methods
  @Override
  public boolean isVisible() { return true ; }
  @Override
  public boolean isSnapping() { return true ; }
  @Override
  protected boolean isPhysical() { return true ; }
  @Override
  protected String getTypeName() { return "physical-grid-set" ; }

  /**
   * Returns a new Color on each call; 238 on every channel gives a light neutral grey.
   */
  @Override
  public Color getColor() { return new Color(238,238,238) ; }

}
