/*
 * Coordinates browser-wide state around the current model. It registers with the controller as
 * model and file listener, turns most model events into a stateChanged call on every registered
 * BrowserStateListener, and adds opened projects to the recent-projects list. Saving goes through
 * confirmSaveChanges, which asks the user and then either writes a LocalProject through the
 * persistence provider via saveFile, or publishes any other model as a Snapshot through
 * updateRepository and its RepositoryUpdater job. The file chooser is built once in the
 * constructor and reused by every save dialog.
 */
package com.miretra.seaview.browser;

import com.miretra.brands.Branding;
import com.miretra.foundation.layering.LayerModel;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.runtime.SpecLayeringSystem;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.common.RecentProjectsList;
import com.miretra.seaview.common.RecentRepositoriesList;
import com.miretra.seaview.publish.PublishSnapshotJob;
import com.miretra.util.files.FileListener;
import com.miretra.util.files.FileResource;
import com.miretra.util.progress.CancelledException;
import com.miretra.util.recents.RecentsList;
import com.miretra.util.tasks.Task;
import com.miretra.widgets.SwingHelper;
import com.miretra.widgets.busy.BusyIndicator;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.views.ViewConfig;
import com.brivimex.api.PersistenceProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles various inter-controller delegated responsibilities, including
 * saving models
 */
public class BrowserCoordinator implements ModelListener, FileListener {

  private final BrowserController controller;
  private final PersistenceProvider persistence;
  /**
   * Raw list called in the order listeners were added; notifyListeners casts each entry to
   * BrowserStateListener.
   */
  private final List listeners = new ArrayList();
  private final FileChooser fileChooser;
  private final RecentProjectsList recentFiles;
  private final RecentRepositoriesList recents;

  public BrowserCoordinator(BrowserController controller, PersistenceProvider pers) {
    this.controller = controller;
    this.persistence = pers;

    this.recentFiles = new RecentProjectsList(10);
    this.recents = new RecentRepositoriesList(10);

    // The sticky repository entry is added only when the brand supplies a base URL; its address is
    // that URL followed by the language short name and "/data", and a malformed result is silently
    // skipped, leaving the list without it.
    if (Branding.getBrand().getOpenSourceProjectsURL() != null)
      try {
        recents.addSticky(new RepositoryProxy(new URL(Branding.getBrand().getOpenSourceProjectsURL() +
                                          controller.getBrowserContext().getLanguage().getShortName() + "/data")));
      } catch (MalformedURLException e) {
      }

    controller.getApplication().getOptionsManager().addOptionable(this.recentFiles);
    controller.getApplication().getOptionsManager().addOptionable(this.recents);

    // Must follow the creation of recentFiles, since createFileChooser reads its last file to
    // preselect a location.
    this.fileChooser = createFileChooser();

    // Registered with the controller only after every field is set, so callbacks find the chooser
    // and lists ready.
    controller.addModelListener((ModelListener) this);
    controller.addFileListener((FileListener) this);
  }

  public void addListener(BrowserStateListener listener) {
    listeners.add(listener);
  }

  public RecentProjectsList getRecentFiles() {
    return recentFiles;
  }

  public RecentsList getRecents() {
    return recents;
  }

  /**
   * Listeners are notified before the project joins the recent list; the other model callbacks
   * only notify, or do nothing for save, refresh and selection changes.
   */
  public void onProjectOpened(ModelLoader project) {
    notifyListeners();
    addRecent(project);
  }

  public void onProjectClosed(ModelLoader project) {
    notifyListeners();
  }

  public void onComparisonChanged(ModelLoader project, Snapshot comparisonProject) {
    notifyListeners();
  }

  public void onProjectSaved(ModelLoader project) {
  }

  public void onProjectRefreshed(ModelLoader project) {
  }

  public void onSelectionChanged(com.miretra.widgets.frames.FrameElement selection) {
  }

  public void onProjectModified(ModelLoader selectedProject) {
    notifyListeners();
  }

  public void onProjectTagged(ModelLoader project) {
    notifyListeners();
  }

  /**
   * Expects the opened resource to be a ModelLoader; any other type makes the cast throw
   * ClassCastException after listeners have already been notified.
   */
  public void fileOpened(FileResource file) {
    notifyListeners();
    addRecent((ModelLoader) file);
  }

  private void addRecent(ModelLoader project) {
    recentFiles.add(project);
  }

  /**
   * Runs synchronously for each listener in turn, so an exception from one listener stops the
   * remaining ones.
   */
  public void notifyListeners() {
    for (Iterator it = listeners.iterator(); it.hasNext();)
      ((BrowserStateListener) it.next()).stateChanged();
  }

  /**
   * Returns true when the caller may go on (no model, a clean model, the user chose No, or the
   * save or publish succeeded) and false when the user cancelled or saving failed; with cancel
   * false a two-choice confirm is shown instead of the three-choice one.
   */
  boolean confirmSaveChanges(boolean cancel) {
    ModelLoader currentPrj = controller.getCurrentModel();

    if (currentPrj == null || !currentPrj.isDirty())
      return true;

    String txt = "Save changes to " + currentPrj.getModelName() + "?";
    int resp = cancel ? controller.getApplication().getMessageBoxFactory().confirmWithCancel(txt) :
                        controller.getApplication().getMessageBoxFactory().confirm(txt);
    // 2 = cancel, 0 = yes, 1 = no
    if (resp == 2)
      return false;
    else if (resp == 0) {
      // Local projects go to disk, prompting for a file only if none is set yet; every other model
      // is treated as a Snapshot and published.
      if (currentPrj instanceof LocalProject)
        return saveFile((LocalProject) currentPrj, false);
      else
        return updateRepository((Snapshot) currentPrj);

    } else if (resp == 1)
      return true;
    // Any response code other than 0, 1 or 2 also stops the caller.
    return false;
  }

  /**
   * Saves through the provider with no file argument, unlike saveFile, which passes the project's
   * file and handles busy state and errors.
   */
  public void saveProject() {
    persistence.save();
  }

  /**
   * Publishes only when the controller allows it and the snapshot is the latest or has unsaved
   * changes; otherwise it returns true without doing anything, so a save prompt proceeds.
   */
  public boolean updateRepository(Snapshot snapshot) {

    if (controller.canPublish() && (snapshot.isLatest() || snapshot.isDirty()))
      return (new RepositoryUpdater(snapshot)).runDirect();

    return true;

  }

  /**
   * Publishes the snapshot's changes to the repository.
   */
  private class RepositoryUpdater extends Task {

    final Snapshot project;
    final PublishSnapshotJob updateOperation;

    /**
     * The job is fully configured here, so the snapshot's dirty state and the controller's
     * layerings are captured when the updater is built, not when runDirect is called.
     */
    RepositoryUpdater(Snapshot project) {
      this.project = project;

      updateOperation = new PublishSnapshotJob(controller.getApplication());
      updateOperation.setLabel(project.getLabel());
      updateOperation.setDepotName(project.getDepot().getName());
      // All four publish flags follow isDirty: a clean but latest snapshot still runs the job,
      // with architecture, spec, actions and snapshot publishing all off.
      updateOperation.setPublishArchitecture(project.isDirty());
      updateOperation.setPublishSpec(project.isDirty());
      updateOperation.setPublishActions(project.isDirty());
      updateOperation.setPublishSnapshot(project.isDirty());
      updateOperation.setArchiveRequiredFiles(false);
      updateOperation.getContext().setRepository(project.getDepot().getRepository());
      updateOperation.getContext().setSnapshotData(project.getSnapshotData());
      updateOperation.getContext().setDepot(project.getDepot());
      updateOperation.getContext().setModel((ModelLoader) project);

      /*
       * Architecture and spec layers are passed on to the publish job.
       */
      updateOperation.getContext().setArchitectureLayers((LayerModel) controller.getArchitectureLayering().getLayers());
      updateOperation.getContext().setSpecLayers((LayerModel) controller.getSpecLayering().getLayers());
      // Both layering systems are built from level 0 of the controller's layer models together
      // with the browser language.
      updateOperation.getContext().setArchitectureSystem(
              new LayeringSystem(
                      controller.getArchitectureLayering().getLayers().getLevel(0),
                      controller.getBrowserContext().getLanguage()));

      updateOperation.getContext().setSpecSystem(
              new SpecLayeringSystem(
                      controller.getSpecLayering().getLayers().getLevel(0),
                      controller.getBrowserContext().getLanguage()));
      updateOperation.getContext().setPublishData(
              controller.getPublishDataProvider().getPublishData());
    }

    /**
     * The working entry point: it runs the update synchronously for the caller and returns its
     * result, while doRun always throws.
     */
    public boolean runDirect() {
      return doUpdate();
    }

    protected void doRun() {
      throw new RuntimeException("Do not call this way anymore, call runDirect");
    }

    private boolean doUpdate() {
      try {

        if (1 == 0)
          throw (CancelledException) null;

        // After a run the snapshot is no longer marked latest, so a clean snapshot is not
        // published again on the next save prompt.
        if (project.isLatest() || project.isDirty()) {
          controller.getBrowserContext().getJobRunner().runJob(updateOperation);
          project.setLatest(false);
        }

        // The success message is queued on the Swing event thread and is shown even when neither
        // condition held and no job ran.
        SwingHelper.invokeLater(new Runnable() {
          public void run() {
            controller.getApplication().getMessageBoxFactory().showInfo("Repository successfully updated");
          }
        });

        return true;

      } catch (CancelledException ce) {
        /*
         * Cancelled - treated as no error.
         */
      } catch (final Exception ex) {
        // The error dialog is queued on the event thread; ex is final so the anonymous Runnable
        // can capture it.
        SwingHelper.invokeLater(new Runnable() {
          public void run() {
            controller.getApplication().getMessageBoxFactory().showError("An error occurred during repository update", ex);
          }
        });
      }
      // Reached after cancellation, which shows nothing, or after an error, so the caller's save
      // prompt stops.
      return false;
    }

  }

  /**
   * Save an open project.
   */
  public boolean saveFile(LocalProject currentPrj, boolean forceChoose) {

    // A file is asked for when forceChoose is set or the project has never been saved; dismissing
    // the dialog returns false.
    if (forceChoose || currentPrj.getFile() == null)
      if (!chooseSaveFile(currentPrj))
        return false;
    if (currentPrj.getFile() == null)
      return false;

    try {
      setBusy(true);
      // Pending settings are committed to the project before the provider writes the file.
      currentPrj.commitSettings();
      persistence.saveTo(currentPrj.getFile());
      setBusy(false);
      return true;
    } catch (Exception ex) {
      // Busy state is cleared on both paths before any dialog, so the indicator is not left on
      // after a failed save.
      setBusy(false);
      controller.getApplication().getMessageBoxFactory().showError("Error saving project", ex);
      return false;
    }

  }

  /**
   * Does nothing when the job runner has no busy indicator.
   */
  private void setBusy(boolean on) {
    BusyIndicator deferer = controller.getBrowserContext().getJobRunner().getBusyIndicator();
    if (deferer != null)
      deferer.setBusy(on);
  }

  /**
   * Shows a dialog to prompt for the file name and stores this.
   */
  private boolean chooseSaveFile(LocalProject currentPrj) {

    // set whs dir in file chooser
    File whsDir = currentPrj.getFile();
    // An existing file is preselected along with its folder; otherwise the selection is cleared
    // while the chooser's current directory stays.
    if (whsDir != null) {
      this.fileChooser.setCurrentDirectory(whsDir.getParentFile());
      this.fileChooser.setSelectedFile(whsDir);
    } else
      this.fileChooser.setSelectedFile((File) null);

    fileChooser.setSaveMode(true);
    File chosenF = fileChooser.showSaveDialog(controller.getApplication().getMainWindow(), "Save as");

    if (chosenF != null) {

      // The chosen file is stored on the project right away, so it stays set even if the save that
      // follows fails.
      currentPrj.setFile(chosenF);
      return true;

    } else
      return false;
  }

  public FileChooser getFileChooser() {
    return fileChooser;
  }

  /**
   * Builds one filter per brand project extension, with the language short name before the
   * extension: short name x and extension prj give the suffix .x.prj.
   */
  public FileChooser createFileChooser() {

    FileChooser fc = FileChooserFactory.getInstance().createFileChooser();

    String[] projectExtns = Branding.getBrand().getProjectExtn();

    for (int i = 0; i < projectExtns.length; i++) {
      String projSuffix = "." + controller.getBrowserContext().getLanguage().getShortName() + "." + Branding.getBrand().getProjectExtn()[i];
      fc.addFilter(projSuffix, Branding.getBrand().getAppName() + " for " + controller.getBrowserContext().getLanguage().getDisplayName() + " project files " + "(*" + projSuffix + ")");
    }
    // Only the listed project types can be chosen.
    fc.setAcceptAllFilterUsed(false);

    String[] foreignPrjExtn = controller.getBrowserContext().getLanguage().getForeignProjectExtension();
    // The foreign extension array is read as suffix at index 0 and label at index 1.
    if (foreignPrjExtn != null)
      fc.addFilter(foreignPrjExtn[0], Branding.getBrand().getAppName() + " " + foreignPrjExtn[1]);

    // Starts at the most recently used project and its folder when the recent list has one.
    File recent = recentFiles.getLastFile();
    if (recent != null) {
      fc.setSelectedFile(recent);
      fc.setCurrentDirectory(recent.getParentFile());
    }

    return fc;

  }

}
