/*
 * Lets the user link the open local project to a repository snapshot, or remove that link, through
 * a settings dialog. The panel's checkbox enables or disables the snapshot chooser. After the
 * dialog closes, the action stores either a new proxy for the chosen snapshot or null, depending
 * on whether the box is ticked.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.brands.Branding;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.common.DepotChooserPanel;
import com.miretra.widgets.actions.ActionDef;
import com.miretra.widgets.actions.ComponentStatus;
import com.miretra.widgets.settings.SettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * This action allows users to associate a project with a snapshot in the depot. 
 */
public class AssociateProjectAction extends BrowserAction implements
    ComponentStatus {

  public AssociateProjectAction(BrowserController controller, ActionDef def) {
    super(controller, def, 2);
  }

  @Override
  protected void performAction() {

    // Requires the current model loader to be a LocalProject, since the cast fails for any other
    // loader type.
    final LocalProject loader = (LocalProject) controller.getModelLoader();
    AssociateProjectPanel panel = new AssociateProjectPanel(loader);
    SettingsDialog dialog = new SettingsDialog(controller.getWindowManager().getMainWindow(),
        panel);
    // Only after this returns are isCancelled and the panel's selection read.
    dialog.load((Object) null);

    // Nothing changes on cancel or when no snapshot is selected. Clearing the association
    // therefore also needs some snapshot to be selected in the list.
    if (!dialog.isCancelled() 
        && panel.getSelectedSnapshot() != null)
      if (panel.associateCheckBox.isSelected())
        loader.setAssociate(new DepotProxy(panel
            .getSelectedSnapshot()));
      else
        loader.setAssociate((DepotProxy) null);
  }

  @Override
  public String getStatus(JComponent component) {
    return null;
  }
  /**
   * AssociateProjectPanel
   *
   */
  private class AssociateProjectPanel extends DepotChooserPanel {

    final private JCheckBox associateCheckBox;

    AssociateProjectPanel(LocalProject loader) {
      super(AssociateProjectAction.this.controller.getRepositoryManager());
      // The box starts ticked only when the project already has an associate.
      associateCheckBox = new JCheckBox("Associate with repository project",
          loader.getAssociate() != null);

      associateCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          updateSnapshotList();
        }
      });

      Box box = Box.createVerticalBox();
      addRow(box, new Object[] {associateCheckBox, null},
          10);

      add(box, "North");

      // Run once here so the chooser's enabled state matches the initial box state before the
      // existing associate is preselected.
      updateSnapshotList();
      select(loader.getAssociate());
    }

    @Override
    public String getTitle() {
      return "Associate local project with repository project";
    }

    @Override
    public String getDescription() {
      return "When you associate a local project with a repository project, you are telling "
          + Branding.getBrand().getAppName()
              + " that they both basically represent the <b>same code-base</b>, though "
              + "possibly <b>different versions</b> (the local is typically newer).<br><br>"
              + "This facilitates version-related features such as "
              + "structural comparisons (<b>Project/What's new?</b>). ";
    }

    @Override
    protected int getIndent() {
      return 20;
    }

    private void updateSnapshotList() {

      // With the box clear the chooser is disabled, and the list is refreshed in either case.
      setChooserEnabled(associateCheckBox.isSelected());

      refreshList();
    }

    @Override
    public String checkSettings() {
      // With the box clear, no problem is reported; with it ticked, the chooser's own check
      // applies. The null test covers a call made before the box exists.
      return (associateCheckBox == null || associateCheckBox
          .isSelected()) ? super.checkSettings() : null;
    }
  }

}
