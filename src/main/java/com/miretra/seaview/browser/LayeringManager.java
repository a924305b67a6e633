package com.miretra.seaview.browser;

import com.miretra.foundation.layering.LayeringController;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringListener;
import com.miretra.foundation.layering.runtime.LayeringContext;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.util.files.FileListener;
import com.miretra.util.jobs.JobListener;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.tasks.Task;
import com.miretra.widgets.SwingHelper;
import com.miretra.widgets.dialogs.MessageDialog;
import com.miretra.widgets.views.ViewConfig;

/**
 * One manager per scope: "arch" loads the layering system and "spec" loads the physical one. Any
 * other scope never gets a system from settings.
 */
public class LayeringManager extends LayeringController implements LayeringListener, ModelListener, JobListener, FileListener,
    com.miretra.foundation.layering.runtime.LayeringManager {

  protected final LayeringContext layeringContext = new LayeringContext();
  private final BrowserController controller;

  private final String scope;

  public LayeringManager(BrowserController controller) {
    this(controller, "arch");
  }

  public LayeringManager(BrowserController controller, String scope) {
    this.controller = controller;
    this.scope = scope;

    controller.addModelListener((ModelListener) this);
    controller.getBrowserContext().getJobRunner().addJobListener(this);
    controller.addFileListener((FileListener) this);
  }

  /**
   * Reads from the current model, not from the argument. On failure the error is logged and the
   * previous system is kept.
   */
  public void onProjectOpened(ModelLoader project) {
    try {
      if ("arch".equals(scope))
        setSystem(controller.getModelLoader().getSettings()
                .getLayeringSystem());
      else if ("spec".equals(scope))
        setSystem(controller.getModelLoader().getSettings().getPhysicalLayeringSystem());
    } catch (Exception e) {
      HeadwayLogger.info("Error retrieving layering system from settings. Stack trace follows");
      HeadwayLogger.logStackTrace(e);
    }
  }

  /** A project file opened: its layering system is read as when the project opens. */
  public void fileOpened(com.miretra.util.files.FileResource file) {
    if (file instanceof ModelLoader)
      onProjectOpened((ModelLoader) file);
  }

  public void onProjectClosed(ModelLoader project) {
  }

  public void onProjectSaved(ModelLoader project) {
  }

  public void onComparisonChanged(ModelLoader project, Snapshot comparisonProject) {
  }

  public void onProjectRefreshed(ModelLoader project) {
  }

  public void onSelectionChanged(com.miretra.widgets.frames.FrameElement selection) {
  }

  /**
   * Modification only marks the system stale; tagging releases it and drops it.
   */
  public void onProjectModified(ModelLoader selectedProject) {
    if (system != null)
      system.markStale();
  }

  public void onProjectTagged(ModelLoader project) {
    if (system != null)
      system.release(true);
    system = null;
  }

  private UpdateTask updateThread = null;

  /** The first diagram of the layering system managed; null while no system or diagram is loaded. */
  public com.miretra.foundation.layering.LayeringModel getModel() {
    LayeringSystem s = getSystem();
    return s == null || s.getModelCount() == 0 ? null : s.getModel(0);
  }

  /**
   * Checks views against this manager's layering system and its diagrams as the windows show them
   * (see {@link #getDiagrams()}); none while no system is loaded.
   */
  public com.miretra.foundation.layering.runtime.ArchitectureChecker getChecker() {
    return system == null ? null : new com.miretra.foundation.layering.runtime.ArchitectureChecker(system, getDiagrams(),
        controller.getContext().getLanguagePack().getCollabSettings());
  }

  /**
   * A null system throws when the listener is attached; onProjectOpened catches and logs this.
   */
  public void setSystem(LayeringSystem layeringSystem) {
    super.setSystem(layeringSystem);
    system.addListener(this);
    system.setContext(layeringContext);
  }

  /**
   * Long-running events are applied in a background job and return null; other events are applied
   * inline and return the system's result. While an earlier update task is still running, the new
   * event is not started or queued.
   */
  public String layeringChanged(final LayeringEvent graph) {
    controller.getModelLoader().setModified(true);

    if (graph.isLongRunning()) {
      UpdateJob jobf = new UpdateJob(graph, getSystem());
      if (updateThread == null || updateThread.isDone()) {
        updateThread = new UpdateTask(jobf);
        updateThread.start();
      }
      return null;
    }

    return system.apply(graph);
  }

  /**
   * Keeps the system it was started for, so jobFinished can ignore results meant for a replaced
   * system.
   */
  public class UpdateJob extends ProgressJob {
    public final LayeringSystem system;
    public final LayeringEvent graph;

    UpdateJob(LayeringEvent graph, LayeringSystem system) {
      super("Update model", false, false);
      this.system = system;
      this.graph = graph;
    }

    /**
     * A problem message is shown as a warning on the event thread; the graph is returned either
     * way.
     */
    protected Object doJob() {
      String problem = system.applyInJob(this, graph);

      if (problem != null) {

        final String problemf = problem;
        SwingHelper.invokeLater(new Task() {
          protected void doRun() {
            new MessageDialog("Problem", controller.getApplication()
                    .getMainWindow()).showWarning(problemf);
          }
        });

      }

      return graph;
    }

  }

  private class UpdateTask extends Task {

    final UpdateJob job;

    UpdateTask(UpdateJob job) {
      this.job = job;
    }

    /**
     * Exceptions from the job runner are reported in an error dialog rather than propagated.
     */
    protected void doRun() {

      try {
        controller.getBrowserContext().getJobRunner().runJob(job);
      } catch (final Exception ex) {
        SwingHelper.invokeLater(new Task() {
          protected void doRun() {
            new MessageDialog("Edit error", controller
                    .getApplication().getMainWindow()).showError("An error occurred during processing",
                    ex);
          }
        });
      }

    }

  }

  /**
   * Called when the update job completes. On success the layering system is
   * updated and the currently displayed view is redrawn.
   */
  public void jobFinished(ProgressJob job, final boolean ok) {

    if (job instanceof UpdateJob) {

      final UpdateJob pop = (UpdateJob) job;

      // ignore jobs started for a layering system that is no longer current
      if (pop.system != system) {
        return;
      }

      if (ok == true) {

        SwingHelper.invokeLater(new Task() {
          protected void doRun() {

            /*
             * Update other components.
             */
            system.applyResult(pop.graph);
            // repaint the currently displayed view after layering analysis has completed
            ViewConfig view = controller.getBrowserContext().findView(scope);
            // If no view is registered under this scope's name, nothing is redrawn.
            if (view != null)
              controller.getBrowserContext().showView(view);
          }
        });
      } else {
        HeadwayLogger.info("[LayeringManager] Op job failed (not sure what to do)");
      }
    }

  }

  public void jobStarted(ProgressJob job) {
  }


  /** The layering the windows check against and listen to: this manager, with its system's diagrams. */
  public LayeringManager getLayering() {
    return this;
  }

  /** The number of diagrams of the managed system; none while no system is loaded. */
  @Override
  public int getLayerCount() {
    LayeringSystem s = getSystem();
    return s == null ? 0 : s.getDiagramCount();
  }

  /** The runtime layering of diagram i of the managed system, as last checked. */
  @Override
  public com.miretra.foundation.layering.runtime.RuntimeLayering getLayer(int i) {
    return getSystem().getRuntimeLayering(i);
  }

  private LayeringSystem diagramsSystem = null;
  private com.miretra.foundation.layering.runtime.LayeringSet diagrams = null;

  /**
   * The diagrams of the loaded architecture side by side, as the views show and edit them; made
   * afresh when another architecture is loaded, so added diagrams last while the same one is.
   * Empty while none is loaded.
   */
  public synchronized com.miretra.foundation.layering.runtime.LayeringSet getDiagrams() {
    LayeringSystem s = getSystem();
    if (diagrams == null || s != diagramsSystem) {
      diagramsSystem = s;
      diagrams = new com.miretra.foundation.layering.runtime.LayeringSet(s, false);
    }
    return diagrams;
  }

  /** The cells of the managed system's diagrams, as last checked; null while no system is loaded. */
  public com.miretra.foundation.layering.runtime.CellContainer getLayers() {
    LayeringSystem s = getSystem();
    return s == null ? null : s.getRuntime();
  }
}
