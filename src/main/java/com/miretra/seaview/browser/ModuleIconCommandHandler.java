/*
 * Turns two selection commands into a show-as-module setting. The value is written both to the
 * application preferences and to the open model's settings, then a change is fired on the
 * controller and the project is marked modified.
 */
package com.miretra.seaview.browser;

import com.miretra.widgets.actions.SelectionListener;

/**
 * ModuleIconCommandHandler listens for commands to toggle the representation of a container 
 * in matrix and treemap.
 * 
 */
public class ModuleIconCommandHandler implements SelectionListener {

  private BrowserController controller;

  public ModuleIconCommandHandler(BrowserController controller) {
    this.controller = controller;
  }

  /**
   * Fires event based on radiobutton selection
   */
  @Override
  public void onSelect(Object command) {
    // Non-string commands, and strings other than the two known ones, leave update false, so
    // nothing is fired and the project is not marked modified.
    if(command instanceof String) {
      String s = (String) command;
      boolean update = false;

      if(s.equals("show-as-module-icon")) {
        controller.getContext().getPreferences().setShowAsModule(true);
        // A failure reaching the model settings is only printed. The preference has already
        // changed by then, and the change is still fired below.
        try {
          controller.getModelLoader().getSettings().setShowAsModule(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
        update = true;

      } else if(s.equals("show-as-not-module-icon")) {
        controller.getContext().getPreferences().setShowAsModule(false);
        try {
          controller.getModelLoader().getSettings().setShowAsModule(false);
        } catch (Exception e) {
          e.printStackTrace();
        }
        update = true;
      }
     
      if (update) {
        controller.fireChange(new ChangeSet(2));

        controller.getModelLoader().setModified(true);
      }
    }
  }

}
