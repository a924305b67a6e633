/*
 * Turns the show-as-module preference off and fires a change. It reuses the toggle action's
 * constructor but replaces the definition's name with an empty one, its icon with the configured
 * container icon, and its description.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.widgets.actions.ActionDef;

/**
 * This action shows containers as implementations.
 */
public class ContainerImplementationAction extends ModuleToggleAction {

  public ContainerImplementationAction(BrowserController controller,
      ActionDef def) {
    super(controller, def);
    def.setName("");
    
    def.setIcon(
        controller.getContext().getPreferences().getIcons().getIconDef(
                controller.getContext().getPreferences().getContainerIconPath()).getImageIcon());

    def.setDescription(
        "Show containers as implementations (only affects icons)");
  }

  @Override
  protected void performAction() {
    // false - show as implementation
    controller.getContext().getPreferences().setShowAsModule(false);

    // Unlike the toggle it always sets false, so repeated runs leave the preference unchanged and
    // only refire the change.
    controller.fireChange(new ChangeSet(2));
  }
}
