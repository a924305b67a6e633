/*
 * Flips the application-wide show-as-module preference on each run and fires a change on the
 * controller. Only the preferences are touched, not the model settings.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.widgets.actions.ActionDef;

/**
 * ModuleToggleAction toggles whether containers are shown as modules or not.
 */
public class ModuleToggleAction extends BrowserAction {

  public ModuleToggleAction(BrowserController controller, ActionDef def) {
    super(controller, def, NEEDS_PROJECT);
  }

  @Override
  protected void performAction() {
    controller.getContext().getPreferences().setShowAsModule(!controller.getContext().getPreferences().isShowAsModule());
    controller.fireChange(new ChangeSet(2));
  }
  
  
}
