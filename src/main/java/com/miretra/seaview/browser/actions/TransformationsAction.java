package com.miretra.seaview.browser.actions;

import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ActionDef;
import com.miretra.widgets.dialogs.MessageBox;
import com.miretra.widgets.rules.PatternRulePanel;
import com.miretra.widgets.rules.RuleEditorPanel;
import com.miretra.widgets.settings.SettingsDialog;

import java.util.List;

import javax.swing.JDialog;

/**
 * This action allows users to edit the output transformations of the model.
 */

public class TransformationsAction extends BrowserAction {

  public TransformationsAction(BrowserController controller, ActionDef def) {

    super(controller, def, NEEDS_PROJECT);

    box = new MessageBox("Transformations", controller.getWindowManager().getMainWindow());
  }

  private final MessageBox box;

  @Override
  protected void performAction() {
    RuleEditorPanel rep = controller.getContext().getPreferences().getRuleEditor();

    // Relabels the editor's fields for transformations. If the editor panel is not a
    // PatternRulePanel, or a label is missing, the existing labels stay.
    try {
      // set panel labels to match transformation's purpose
      PatternRulePanel prp = (PatternRulePanel) rep.ruleTable.getEditorPanel();
      prp.getLabel(0).setText("<html>Pattern to match:");
      prp.getLabel(1).setText("<html>Output pattern to apply to matches:");
    } catch (Exception ignore) {
    }

    ModelLoader loader = controller.getModelLoader();

    // Get the settings object and error message if this fails.
    ModelSettings settings = null;
    // A failure to fetch settings is treated like null settings: an error is shown and no dialog
    // opens.
    try {
      settings = loader.getSettings();
    } catch (Exception e) {
      // Ignore.
    }
    if (settings == null) {
      box
          .showError("Error retrieving model settings");
      return;
    }

    List originalList = settings.getTransformations();
    // Pass in a list for altering, if the ok button is selected, the list is
    // returned.
    rep.ruleTable.getModel().setRules(originalList);

    SettingsDialog dialog 
      = new SettingsDialog(controller.getWindowManager().getMainWindow(),
        rep);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.load((Object) null);

    if (!dialog.isCancelled()) {
      List transform2List = rep.ruleTable.getModel().getRules();

      // Apply changes to the settings and flag the project as changed
      if (!transform2List.equals(originalList)) {
        // Settings are written only when the edited list differs from the original by equals.
        settings.setTransformations(transform2List);

        // A local project is marked modified. Any other loader is taken to be a Snapshot and
        // marked latest.
        if (loader instanceof LocalProject) {
          loader.setModified(true);
        } else
          ((Snapshot) loader).setLatest(true);

        controller.refresh(0, true);
      }
    }
  }
}
