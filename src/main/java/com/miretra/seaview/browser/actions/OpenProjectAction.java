/*
 * Opens a project chosen from a two-tab dialog: local projects on the first tab, and repository
 * snapshots with a checkbox on the second. performAction builds fresh panels, preselects the most
 * recent local project and repository depot, and shows the dialog. When it is confirmed, the
 * selection on whichever tab is current gets opened. buildDialog must run first because it assigns
 * the panel and dialog fields that performAction reads.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.brands.Branding;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.common.DepotChooserPanel;
import com.miretra.widgets.actions.ActionDef;
import com.miretra.widgets.settings.ItemListPanel;
import com.miretra.widgets.settings.TabbedSettingsDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;

public class OpenProjectAction extends BrowserAction {

  public OpenProjectAction(BrowserController controller, ActionDef def) {
    super(controller, def, 0);
  }

  @Override
  protected void performAction() {

    TabbedSettingsDialog dialog = buildDialog();
    // localAction was just assigned by buildDialog; the panels are rebuilt on every run, so no
    // selection carries over from a previous one.
    localAction.setSelectedItem(controller.getProjectStore().getRecentProjects().getLastLocalProject());
    DepotProxy depotProxy = controller.getProjectStore().getRecentProjects().getLastDepot();

    // Preselect the last repository project, if any
    if (depotProxy != null) {
      // The checkbox is seeded from the stored proxy's lite flag.
      repositoryAction.select(depotProxy);
      repositoryAction.liteCheckBox.setSelected(depotProxy.lite);
    }

    // Display the dialog
    dialog.load((Object) null);

    // Only the tab showing when the dialog is confirmed counts, and a selection on the other tab
    // is ignored.
    if (!dialog.isCancelled()) {

      // Open the project selected in the current panel

      if (dialog.getCurrentPanel() instanceof LocalProjectsPanel) {
        LocalProjectsPanel panel = (LocalProjectsPanel) dialog
            .getCurrentPanel();
        controller.openProject(panel.getSelectedItem());
      } else {
        RepositoryProjectsPanel panel = (RepositoryProjectsPanel) dialog
            .getCurrentPanel();
        Snapshot snapshot = panel.getSelectedSnapshot();
        // The snapshot is flagged when the box is ticked or the snapshot is not a detail one. For
        // example, box clear with a detail snapshot gives false, while box clear with a non-detail
        // snapshot gives true.
        snapshot
            .setFlagged((panel.liteCheckBox.isSelected() || !snapshot.isDetail()));
        controller
            .openProject((ModelLoader) snapshot);
      }
    }
  }

  private TabbedSettingsDialog buildDialog() {
    localAction = new LocalProjectsPanel();
    repositoryAction = new RepositoryProjectsPanel();
    // Tabs follow list order, so index 1 passed to selectTab below is the repository panel.
    List al = new ArrayList<>();
    al.add(localAction);
    al.add(repositoryAction);

    // Create dialog
    dialog = new TabbedSettingsDialog(controller.getWindowManager()
        .getMainWindow(), al, true);
    dialog.load(controller.getWindowManager().getDialogSettings());
    dialog.setTitle("Open project");
    dialog.setSize(700, 560);
    try {
      // When the most recent entry is a repository proxy, the repository tab opens first. Any
      // exception, such as an empty recent list, is ignored and the first tab stays selected.
      if (controller.getProjectStore().getRecentProjects().get(0) instanceof DepotProxy) {
        dialog.selectTab(1);
      }
    } catch (Exception ignore) {
    }
    return dialog;
  }

  private TabbedSettingsDialog dialog;

  private LocalProjectsPanel localAction;

  private RepositoryProjectsPanel repositoryAction;

  /**
   * Lists the local projects.
   * 
   */
  private class LocalProjectsPanel extends
      ItemListPanel {

    LocalProjectsPanel() {
      super(OpenProjectAction.this.controller.getProjectStore().getLocalProjects());
      setIcon(OpenProjectAction.this.controller.getContext().getPreferences().getIcons()
          .getIconDef(Branding.getBrand().getOpenProjectIconPath())
          .getImageIcon());
    }

    @Override
    public String getTitle() {
      return "Local projects";
    }

    @Override
    public String getDescription() {
      return "Local projects point at code on the local machine. "
          + "The code is re-parsed each time a local project is opened.";
    }

    /**
     * Always reports success; the chosen item is read afterwards through getSelectedItem rather
     * than committed here.
     */
    @Override
    public boolean commitTo(Object object) {
      return true;
    }

  }

  private class RepositoryProjectsPanel extends
      DepotChooserPanel {

    final private JCheckBox liteCheckBox;

    RepositoryProjectsPanel() {
      super(OpenProjectAction.this.controller.getRepositoryManager());
      setIcon(OpenProjectAction.this.controller.getContext().getPreferences().getIcons()
          .getIconDef(Branding.getBrand().getRepositoryIconPath())
          .getImageIcon());

      liteCheckBox = new JCheckBox(
          "Open in normal mode (even if published with details)");

      Box box = Box.createVerticalBox();

      // An empty spacer row followed by the checkbox row, placed in a vertical box at the panel's
      // south edge.
      addRow(box, new Object[] {}, 10);

      addRow(box, new Object[] {liteCheckBox, null},
          3);

      add(box, "South");
    }

    @Override
    public String getTitle() {
      return "Repository projects";
    }

    @Override
    public String getDescription() {
      return "Repository projects store complete code models that can be opened without access to the code.";
    }

    @Override
    protected boolean showSnapshotSelector() {
      return true;
    }
  }
}
