/*
 * Responds to an action by opening the current brand's demos URL through the browser launcher,
 * passing along the owning application context's window.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.util.BrowserLauncher;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.application.ApplicationContext;

import javax.swing.Action;

public class DemosWindowlet extends ActionHandler {

  /**
   * The window is looked up on each perform call rather than cached here.
   */
  private final ApplicationContext owner;

  public DemosWindowlet(ApplicationContext owner) {
    this.owner = owner;
  }

  // Opens the brand's demos page in an external browser.
  @Override
  public void perform(Action action) {
    BrowserLauncher.openUrl(owner.getWindow(), Branding.getBrand().getDemosURL());
  }

}
