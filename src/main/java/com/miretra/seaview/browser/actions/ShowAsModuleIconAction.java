/*
 * Turns the show-as-module preference on and then fires a change set through the controller, so
 * views that listen to the controller learn of it.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.widgets.actions.ManagedAction;

/**
 * This action shows containers as logical modules (only the icons change).
 */
public class ShowAsModuleIconAction extends ModuleToggleAction {

  public ShowAsModuleIconAction(BrowserController controller, ManagedAction def) {
    super(controller, def);
  }

  /**
   * Always sets show-as-module to true instead of toggling it.
   */
  @Override
  protected void performAction() {
    controller.getContext().getPreferences().setShowAsModule(true);

    // The preference is written before the change is fired, so listeners that read it while
    // handling the event see the new value.
    controller.fireChange(new ChangeSet(2));
  }
}
