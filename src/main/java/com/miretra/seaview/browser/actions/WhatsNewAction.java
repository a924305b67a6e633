/*
 * Starts a structural comparison between the open project and another snapshot of the same depot.
 * A local project must first be associated with a repository project, and AssociationRepairDialog
 * opens that depot and then shows the comparison chooser. A snapshot goes straight to the chooser
 * when its depot holds more than one snapshot. The chosen snapshot is checked by checkComparable
 * and remembered in depotProxy, so the chooser preselects it next time.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.brands.Branding;
import com.miretra.seaview.Depot;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.common.SnapshotComparePanel;
import com.miretra.widgets.actions.ActionDef;
import com.miretra.widgets.dialogs.MessageBox;
import com.miretra.widgets.settings.SettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * WhatsNewAction compares the current project with another version of it.
 */
public class WhatsNewAction extends BrowserAction {
  
  public WhatsNewAction(BrowserController controller, ActionDef def) {
    
    super(controller, def, NEEDS_PROJECT);
  }

  @Override
  protected boolean isActionEnabled() {
    
    // Enabled only when the base checks pass and a current model is loaded.
    if (super.isActionEnabled())
      return !(controller.getModelLoader().getCurrentModel() == null);
    else
      return false;
  }

  @Override
  protected void performAction() {

    if (controller.getModelLoader() instanceof LocalProject) {

      LocalProject local = (LocalProject) controller.getModelLoader();

      // With no associate the user is asked to create one; declining ends the action.
      if (local.getAssociate() == null) {

        MessageBox box = new MessageBox(
            "Project not associated", controller.getWindowManager()
                    .getMainWindow());

        if (box
            .confirm("<html>The <b>What's new?</b> feature is only available for a "
                + "<br>local project if it is <i>associated</i> with a repository project. <br><br>"
                + "Would you like to associate now?"))
          associate(local, null);

      } else
        associate(local, local.getAssociate());

    } else {

      Snapshot snapshot = (Snapshot) controller.getModelLoader();

      Depot depot = snapshot.getDepot();
      // Needs at least two snapshots: the current one plus one to compare with. A depot holding
      // only one gets the message instead.
      if (!(depot.getNumSnapshots() > 1)) {

        getMessageBox()
          .showMessage(
              "The version history for this project is not available.\n\n"
              + "Please publish at least one older (or newer!) "
              + "version of this code-base.");

      } else
        showCompareDialog(snapshot, null);
    }
  }

  /**
   * Set when the chooser commits, and read by getInitialSelection to preselect the same snapshot
   * by matching depot name and snapshot label.
   */
  private DepotProxy depotProxy;
  
  private void showCompareDialog(Object current, ActionListener cancelListener) {

    // The cancel listener goes to the panel. When it comes from AssociationRepairDialog,
    // cancelling leads back into association.
    SnapshotComparePanel settings = new WhatsNewDepotChooser(cancelListener);

    SettingsDialog dialog = new SettingsDialog(
        controller.getWindowManager().getMainWindow(), settings);
    dialog.load(current);

    // checkComparable runs last, so it flags or refuses a snapshot only when the dialog was
    // confirmed with a selection.
    if (!dialog.isCancelled() && settings.getSelectedSnapshot() != null
        && checkComparable(settings.getSelectedSnapshot()))
      controller
          .setComparison(settings.getSelectedSnapshot());
  }

  /*
   * Prepares the selected snapshot for the comparison, and reports when the
   * comparison is not possible because the snapshot is only available in
   * overview mode.
   */
  private boolean checkComparable(Snapshot comparison) {

    boolean result;

    // An incremental loader accepts any snapshot and flags it. Otherwise a detail snapshot is
    // accepted unflagged, and an overview-only one is refused with advice that depends on whether
    // the current loader is a snapshot.
    if (controller.getModelLoader().supportsIncremental()) {
      
      result = true;

      comparison.setFlagged(true);

    } else {

      if (comparison.isDetail()) {

        result = true;

        comparison.setFlagged(false);

      } else {

        result = false;

        MessageBox box = new MessageBox(
            "What's new?", controller.getWindowManager().getMainWindow());
        String gst = controller.getModelLoader() instanceof Snapshot ? "re-open the current snapshot in overview mode."
            : "set granularity=overview in your project properties.";
        box
            .showMessage("<html>Structural differencing is not available because the selected version "
                + "<br>is only available in overview mode. To perform this comparison, you "
                + "<br>will first need to " + gst);

      }

    }

    return result;
  }

  private void associate(final LocalProject local, DepotProxy repo) {

    // With no proxy the registered "associate" action runs, and the check below then reads the
    // possibly updated associate. If it is still null, nothing more happens.
    if (repo == null)
      controller.getContext().getActions().getAction("associate").actionPerformed(null);
    // A new repair dialog is started for the current associate, and its callbacks continue either
    // to the comparison chooser or back to association.
    if (local.getAssociate() != null)
      new AssociationRepairDialog(local).start();

  }

  private class WhatsNewDepotChooser extends SnapshotComparePanel {

    @Override
    public String getTitle() {
      return "What's new";
    }

    @Override
    public String getDescription() {
      return "Please select an older version of your project from the list below and confirm with OK."
              + "<br><br>"
              + "See the \"how XS changed\" column in the XS perspective to see which items got more or less complex.(Not supported for snapshots published with older versions)."
              + "<br><br>"
              + "<b>"
              + Branding.getBrand().getAppName()
              + "</b> will then perform a full structural comparison between your "
              + "current model and the selected version, and "
              + "highlight all new items and dependencies. "
              + "This allows you to quickly focus in on significant change and e.g. identify "
              + "any areas where the structure is degrading.";
    }

    @Override
    public boolean commitTo(Object object) {
      WhatsNewAction.this.depotProxy = new DepotProxy(getSelectedSnapshot());
      return super.commitTo(object);

    }

    WhatsNewDepotChooser(ActionListener cancelListener) {
      super(
          WhatsNewAction.this.controller.getRepositoryManager(), cancelListener);
    }

    /**
     * Overridden to pre-select a previous snapshot selection
     */
    @Override
    protected int getInitialSelection(Depot depot) {
      if (WhatsNewAction.this.depotProxy != null
          && depot.getName().equals(WhatsNewAction.this.depotProxy.depotName)) {
        // Falls back to the base selection when the depot name differs or no snapshot label
        // matches.
        for (int i = 0; i < snapshotModel.size(); i++) {
          Snapshot s = ((Snapshot) snapshotModel.get(i));
          if (s.getLabel().equals(WhatsNewAction.this.depotProxy.getSnapshotLabel()))
            return i;
        }
      }
      return super.getInitialSelection(depot);
    }

  }

  private class AssociationRepairDialog extends DepotOpener implements ActionListener {

    final LocalProject local;

    AssociationRepairDialog(LocalProject local) {
      super(WhatsNewAction.this.controller, local.getAssociate());
      this.local = local;
    }

    @Override
    protected void onDepotOpened(Repository repo, Depot depot) {

      // Passes itself as the cancel listener, so cancelling the chooser calls associate with a
      // null proxy and lets the user pick another repository project.
      WhatsNewAction.this.showCompareDialog(depot, this);
    }

    @Override
    protected void onDepotNotFound(Repository repo, String key) {
      // Confirming reruns association, which can start another repair dialog; the loop ends when
      // the user declines or a depot opens.
      String msg = "<html>Bad association: project '" + key
          + "' not found<br><br>Continue anyway?";
      if (WhatsNewAction.this.getMessageBox().confirm(msg))
        WhatsNewAction.this.associate(local, null);
    }

    @Override
    protected void onRepositoryFailed(RepositoryProxy repo,
        Exception ex) {
      String msg = "<html>Bad association: failed to open the repository at "
          + repo.getDisplayName() + ".<br><br>" + "Would you like to "
          + "change the association and continue?";
      if (WhatsNewAction.this.getMessageBox().confirm(msg))
        WhatsNewAction.this.associate(local, null);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
      WhatsNewAction.this.associate(local, null);
    }
  }
}
