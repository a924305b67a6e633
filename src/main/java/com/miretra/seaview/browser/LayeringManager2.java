package com.miretra.seaview.browser;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.runtime.LayerMapper;
import com.miretra.foundation.restructuring.model.RestructuringModel;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.util.events.UpdateEvent;
import com.miretra.util.events.UpdateListener;
import com.miretra.util.jobs.JobListener;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.threads.Task;
import com.miretra.widgets.SwingThread;
import com.miretra.widgets.dialogs.MessageBox;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.busy.BusyIndicator;
import com.brivimex.api.layering.AbstractLayeringManager;

/**
 * Controls the layering-id's on the nodes via the mapper
 */
public class LayeringManager2 extends AbstractLayeringManager implements ModelListener, UpdateListener, JobListener {
  /**
   * The browser controller
   */
  private final BrowserController browserController;

  /**
   * Registers as job, update and model listener on the controller, so job start and finish drive
   * the busy indicator and model changes reach this manager.
   */
  public LayeringManager2(BrowserController controller, RestructuringModel structure) {
    super(0, -1, structure);

    browserController = controller;
    controller.getContext().getJobManager().addJobListener(this);
    controller.addUpdateListener((UpdateListener)this);
    controller.addModelListener((ModelListener)this);
  }

  @Override
  public void onProjectOpened(ModelLoader loader) {
  }

  @Override
  public void onProjectClosed(ModelLoader loader) {
    // Reload the layering system from the settings.
    try {
      // Rebuilds the layering system from preferences. If building it throws, the error is logged
      // and the current layering system is not replaced.
      setLayeringSystem(
      new LayeringSystem(
          browserController.getContext().getPreferences(), true
      ));

    } catch (Exception e) {
      HeadwayLogger.info("Error retrieving layering system from settings. Stack trace follows");
      HeadwayLogger.logStackTrace(e);
    }
  }

  @Override
  public void onProjectSaved(ModelLoader loader) {
  }

  @Override
  public void onComparisonChanged(ModelLoader loader, Snapshot from2) {
  }

  @Override
  public void onProjectRefreshed(ModelLoader loader) {
  }

  @Override
  public void onProjectModified(ModelLoader loader) {
    // Detach, mark stale and reset run before the reference is dropped, so nothing still holding
    // the mapper keeps using it as live. The field ends up null either way.
    if (mapper != null) {
      mapper.detach();
      mapper.setStale(true);
      mapper.reset();
    }
    mapper = null;
  }

  @Override
  public void onSelectionChanged(FrameElement selection) {
  }

  @Override
  public void onProjectTagged(ModelLoader loader) {
  }

  @Override
  public String applyLayering(final LayeringEvent op) {
    return runLayeringOp(op, false);
  }

  @Override
  public String applyLayeringOverview(final LayeringEvent op) {
    return runLayeringOp(op, true);
  }
  
  /**
   * Execute a layering operation, using a background thread for long running requests.
   * 
   * @param op - the {@link LayeringEvent}
   * @param forceOverview - when true, the request is always processed in the calling thread.
   * @return an error string, null if all OK
   */
  private String runLayeringOp(final LayeringEvent op, boolean forceOverview) {
    // The active-set check and the modified flag come before the running-job check. A
    // model-modifying op therefore marks the project modified even when it is then abandoned.
    if (op.requiresActiveSet()) {
      if (!setManager.hasActiveSet())
        //return message to warn user that no active set is selected.
        return "No active set. Please create or activate one.";

      if (op.modifiesModel())
        browserController.getModelLoader().setModified(true);
    }

    // Only one background map job runs at a time. Ops arriving meanwhile are logged and dropped,
    // and null is returned, so the caller sees no error.
    if (isJobRunning()) {
      HeadwayLogger.info("Abandoning map op as job already in progress ... "
          + op.toString());
      return null;
    } else {
      // long running operations go to a background thread unless forced to run here
      if (op.isLongRunning() && !forceOverview) {
        // A background op always returns null here. Any problem is reported later in a message
        // box, not through the return value.
        MapOperation mapOperation = new MapOperation(op);
        mapJob = new MapJob(mapOperation);
        mapJob.start();
        return null;
      } else
        return mapper.apply(op);

    }
  }
  /**
   * The background job running the current map operation.
   */
  private MapJob mapJob; 

  @Override
  public boolean isJobRunning() {
    // Running means a job was started and has not yet been cleared by onJobFinished.
    if(mapJob != null && mapJob.isAlive())
      return true;
    else
      return false;
  }
  /**
   * Progress job that runs a layering operation on the mapper.
   */
  private class MapOperation extends ProgressJob {
    /**
     * the mapper the operation runs on
     */
    public final LayerMapper model;

    /**
     * the operation
     */
    public final LayeringEvent operation;

    /**
     * Captures the mapper at construction. Replacing the manager's mapper later does not change
     * the mapper this operation works on.
     */
    MapOperation(LayeringEvent operation) {
      super("Refreshing", false, false);
      model = LayeringManager2.this.mapper;
      this.operation = operation;
    }

    @Override
    protected Object execute() {
      try {
        // Passes this job as the progress listener for the mapper.
        String result = model.applyInBackground(this, //get a listener
            operation);
        
        // A non-null result is a message for the user. It is shown asynchronously, and the commit
        // below still runs.
        if(result != null) {
          // use the swing safe queue to update
          SwingThread.invokeLater(new Task() {
            @Override
            protected void execute() {
              MessageBox box = new MessageBox("Problem",
                  browserController.getWindowManager().getMainWindow());
              box.showWarning(result);
            }
          });
        }
        
        // commit the operation on the event thread
        if(!operation.isFiltering() || operation.isApplied()) {
          // Filtering ops are committed only once applied; all other ops always are. invokeAndWait
          // blocks the job thread until the commit has run on the event thread.
          SwingThread.invokeAndWait(new Task() {

            @Override
            protected void execute() {
              MapOperation.this.model.commit(MapOperation.this.operation);
            }
          });
        }
      } catch (Exception e) {
        // Failures are only logged; the operation is still returned.
        HeadwayLogger.info("[LayeringManager] Op jobFinished failed " + e.getMessage());
        HeadwayLogger.logStackTrace(e);
      } 
      return operation;
    }

  }
  // End MapOperation
  
  /**
   * Runs a map operation through the job manager in a background thread.
   */
  private class MapJob extends Task {
    final ProgressJob operation;

    /**
     * Wraps a progress job so it runs through the job manager on this task's thread.
     */
    MapJob(ProgressJob operation) {
      this.operation = operation;
    }

    @Override
    protected void execute() {
      try {
        // Any exception from the job manager is shown in a message box on the event thread.
        browserController.getContext().getJobManager().runJob(operation);
      } catch (final Exception ex) {
        // report the error on the swing event queue
        SwingThread.invokeLater(new Task() {
          @Override
          protected void execute() {
            MessageBox box = new MessageBox("Map error",
                browserController.getWindowManager().getMainWindow());
            box.showException("An error occurred during processing",
                ex);
          }

        });
      }
    }

  }// End MapJob

  @Override
  public void onJobFinished(ProgressJob job, boolean succeeded) {
   // Only a failure of an operation on the current mapper is logged; operations on a replaced
   // mapper are ignored. The job reference and busy state are cleared unless another job finishes
   // while a map job is still pending.
   if (job instanceof MapOperation && ((MapOperation) job).model == mapper) {
      if (!succeeded)
        HeadwayLogger.info("[LayeringManager] Op job failed (not sure what to do)");
    }

    if (mapJob == null || job == mapJob.operation) {
      mapJob = null;
      setBusy(false);
    }
  }

  @Override
  public void onJobStarted(ProgressJob job) {
    // Any job start, not only map jobs, shows the busy indicator.
    setBusy(true);
  }
 
  protected void setBusy(boolean busy) {
    
    BusyIndicator pic = 
      browserController.getContext().getJobManager().getBusyIndicator();
    
    // The job manager may have no busy indicator.
    if(pic != null)
      pic.setBusy(busy);
  }

  @Override
  public void modelUpdated(UpdateEvent event){
    // No re-layering while the model is being saved.
    if(!event.isSaving()) {
      // Relayering needs a mapper; while it is null, updates are ignored.
      if(mapper != null)
        mapper.relayer();
    }
  }
}
