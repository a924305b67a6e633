package com.miretra.seaview.browser.interaces;

import com.miretra.seaview.Region;

/**
 * An activation listener is a type of object that can be activated and reset.
 */

public interface ActivationListener {

  /**
   * Called when this listener becomes active.
   *
   * @param w the region in which the event took place.
   */
  public void onActivate(Region w);


  /**
   * Called when the listener is no longer activated.
   */
  public void onReset();
}
