/*
 * Shows a dialog for adding a repository. If the panel reports a created repository, a proxy built
 * from its URL is passed to the repository list's prioritize. Whether the dialog was cancelled is
 * not checked; only the panel's created repository decides.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.common.NewRepositoryPanel;
import com.miretra.widgets.actions.ActionDef;
import com.miretra.widgets.settings.SettingsDialog;

import javax.swing.JDialog;

/**
 * This action lets users add a repository and gives it priority.
 */
public class PrioritizeRepositoryAction extends BrowserAction {

  public PrioritizeRepositoryAction(BrowserController controller, ActionDef def) {
    super(controller, def, 0);
  }

  @Override
  protected void performAction() {

    NewRepositoryPanel panel = new NewRepositoryPanel(controller
        .getRepositoryManager());
    SettingsDialog dialog = new SettingsDialog(controller.getWindowManager()
        .getMainWindow(), panel);
    // Disposing on close releases the dialog, since a new one is built on each run.
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.load((Object) null);

    if (panel.getCreatedRepository() != null)
      controller.getProjectStore().getRepositories().prioritize(
          new RepositoryProxy(panel.getCreatedRepository().getURL()));
  }
}
