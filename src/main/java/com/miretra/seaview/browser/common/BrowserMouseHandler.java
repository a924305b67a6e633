package com.miretra.seaview.browser.common;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupMenuBuilder;

import java.awt.event.MouseEvent;

/**
 * Custom mouse-menu handling.
 *
 */
public class BrowserMouseHandler extends PopupMenuBuilder {

  /** the controller */
  protected final BrowserController controller;

  public BrowserMouseHandler(BrowserController controller) {
    this.controller = controller;
  }

  /**
   * Creates a {@link BrowserMouseContext} for the specific mouse event.
   */
  @Override
  public PopupEvent createEvent(MouseEvent me) {
    // Every popup event from this builder is a BrowserMouseContext, which the go-to menu's cast
    // depends on.
    return new BrowserMouseContext(this, me);
  }

}
