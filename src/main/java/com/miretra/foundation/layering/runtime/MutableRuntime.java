/*
 * A layering runtime whose dependencies arrive all at once, either from a graph taken as it is or
 * from collaboration data that a DefaultKeys source turns into a graph. Both setters store their
 * input in the shared fields and call prepareAndRefreshRuntime, which rebuilds the graph when it
 * is missing, then resolves every graph node in each runtime model and applies every dependency.
 * The single-dependency calls beforeProcess and process(LSRDependency) are refused. process(Task,
 * LayeringEdit) performs an edit and, for creating edits, rebuilds and refreshes the affected
 * model afterwards.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.dependency.RollupBuilder;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.Model;
import com.miretra.util.progress.ProgressStep;
import com.miretra.util.task.Task;

import org.jdom.Element;

/**
 * <p>Purpose: A runtime built from a predefined set of dependencies, taken
 * either from a graph or from collaboration data.</p>
 */

public class MutableRuntime extends LayeringRuntime {

  public MutableRuntime(char delimiter) {
    super(delimiter, false);
  }

  public MutableRuntime(Element element) {
    super(element, false, true);
  }

  @Override
  public void beforeProcess(Object orientation) {
    throw new UnsupportedOperationException(
            "MutableRuntime assumes a predefined set of " +
            "dependencies rather than ad hoc calls to " +
            "beforeProcess() and process()");
  }

  @Override
  public boolean process(LSRDependency dep) {
    throw new UnsupportedOperationException(
            "MutableRuntime assumes a predefined set of " +
            "dependencies rather than ad hoc calls to " +
            "beforeProcess() and process()");
  }

  /**
   * Sets the collaboration data from which the runtime graph is built, and
   * refreshes the runtime.
   *
   * @param rtData the collaboration data
   * @param source builds the runtime graph from the data
   */
  public void setCollaborationData(RollupBuilder rtData, DefaultKeys source) {
    // Clearing the graph and dependencies below forces rebuildGraph to build a new graph from this
    // data.
    collaborationData = rtData;
    collaborationSource = source;

    runtimeGraph = null;
    dependencies = null;

    this.prepareAndRefreshRuntime();
  }

  /**
   * A call to this passes on the data that makes up a runtime graph. This
   * runtime graph is <b>not</b> being built from collaboration data; it is
   * being taken on <b>as is</b>.
   *
   * @param runtimeData the runtime graph
   */
  public void setRuntimeData(Graph runtimeData) {
    // The collaboration fields are cleared, so rebuildGraph keeps this graph and refreshRuntime
    // resolves every node and applies every dependency without view-node filtering.
    collaborationData = null;
    collaborationSource = null;
    this.runtimeGraph = runtimeData;
    this.dependencies = LayerDependency.fromGraph(runtimeData);

    this.prepareAndRefreshRuntime();
  }

  /**
   * Rebuilds the runtime graph if needed, and then refreshes the runtime
   * models.
   *
   */
  public final void prepareAndRefreshRuntime() {
    /* Build the runtimeGraph data */
    rebuildGraph(null);

    /* Refresh the runtime models */
    refreshRuntime();
  }

  protected void rebuildGraph(LayeringEdit op) {
    // Rebuilds only when no graph is held or the edit is cancelable. For example, after
    // setRuntimeData, a refresh with a null edit keeps the given graph.
    if (runtimeGraph == null || (op != null && op.isCancelable())) {
      // Without a collaboration source g stays null, so a rebuild then clears both the graph and
      // its dependencies.
      Graph g = null;

      if (collaborationSource != null) {
        // prepare runs on the data before buildGraph reads it.
        collaborationSource.prepare(collaborationData);

        g = collaborationSource.buildGraph(collaborationData, true);
      }

      this.runtimeGraph = g;
      this.dependencies = runtimeGraph == null ? null :
              LayerDependency.fromGraph(runtimeGraph);
    }
  }

  /**
   * Refreshes every runtime model.
   *
   */
  public final void refreshRuntime() {
    refreshRuntime(null);
  }

  /**
   * Resets the given runtime model (every model when null), assigns the graph
   * nodes to it and then applies every dependency whose end points are not
   * hidden.
   *
   */
  public void refreshRuntime(Model referenceModel) {
    // With no graph nothing is resolved or applied, but the listener below is still notified.
    if (runtimeGraph != null) {
      // syncModels runs before the loop reads getModelCount and getRuntimeModel.
      syncModels(referenceModel);

      // for each runtime model
      for (int i = 0; i < getModelCount(); i++) {
        RuntimeModel rtModel = getRuntimeModel(i);
        // Identity comparison: when a reference model is given, only the runtime model that is
        // that same object is refreshed, and every other one is skipped.
        if (referenceModel != null && rtModel != referenceModel)
          continue;

        // for each node of the graph
        for (NodeIterator noit = runtimeGraph.nodes(); noit.hasNext();) {
          GraphNode node = noit.next();

          if (collaborationSource != null) {
            // Nodes that have no view node in the collaboration source are not resolved.
            if (collaborationSource.findViewNode(node) == null) {
              continue;
            }
          }

          // Resolving is done for its effect on the runtime model; the returned element is not
          // used here.
          rtModel.resolveElement(node);
        }
      }

      // for each dependency of the graph
      for (int i = 0; i < dependencies.length; i++) {
        // Every entry must be a LayerDependency because vdep.edge is read; setRuntimeData and
        // rebuildGraph fill the array through fromGraph.
        LayerDependency vdep = (LayerDependency) dependencies[i];

        // skip dependencies with a missing or hidden end point
        try {
          if (this.collaborationSource != null) {
            ViewNode tailVN = this.collaborationSource
                    .findViewNode(vdep.edge.source);
            ViewNode headVN = this.collaborationSource
                    .findViewNode(vdep.edge.target);

            // A dependency is skipped when either end has no view node or is hidden. Both checks
            // apply only when there is a collaboration source.
            if (tailVN == null || headVN == null)
              continue;

            if ((tailVN != null && tailVN.isHidden()) || (headVN != null && headVN.isHidden()))
              continue;
          }
        }
        catch (Exception exc) {
        }

        // Also reached when the view-node checks throw, since the empty catch lets the dependency
        // through.
        super.applyDependency(vdep, referenceModel);
      }
    }

    // The listener is told of every refresh, including one where no graph was held. The reference
    // model is passed on, or null when all models were refreshed.
    if (getRuntimeListener() != null) {
      getRuntimeListener().runtimeRefreshed(this, referenceModel);
    }
  }

  @Override
  public final void clearModels(boolean removeModels) {
    // With removeModels true, the graph, dependencies and both collaboration fields are dropped
    // too, so later refreshes have nothing to apply until new data is set.
    super.clearModels(removeModels);

    if (removeModels) {
      runtimeGraph = null;
      dependencies = null;
      collaborationSource = null;
      collaborationData = null;
    }
  }

  /**
   * Performs the given operation. For creating operations the runtime is
   * recalculated afterwards, unless the operation has finished without
   * needing a refresh.
   *
   * @param op the operation being performed
   */
  @Override
  public void process(Task task, LayeringEdit op) {
    // Non-creating edits skip both the sync and the recalculation.
    if (op.isCreating()) {
      // Models are synced beforehand only for edits that ask for a refresh.
      if (op.needsRefresh()) {
        // Synchronize our set of runtime models.
        syncModels(op.getModel());
      }

      try {
        super.perform(task, op);
      }
      finally {
        // Inside finally, so the runtime is recalculated even when perform throws, provided the
        // edit is reported not finished or asks for a refresh. CreateModelOp, for example, needs
        // no refresh and is recalculated only when it is not finished.
        if (!op.isFinished() || op.needsRefresh()) {
          // Recalculate the runtime.
          ProgressStep progress = new ProgressStep(task, getProgressMessage());
          task.beginStep(progress);

          // Calculate the dependency data.
          syncModels(op.getModel());
          // A new graph is built for a cancelable edit or when none is held; otherwise the present
          // graph is refreshed for the edit's model only.
          rebuildGraph(op);
          refreshRuntime(op.getModel());

          task.endStep(progress);
        }
      }
    }
    else {
      super.perform(task, op);
    }
  }

  /**
   * Text of the progress step shown during recalculation; being protected, subclasses can override
   * it.
   */
  protected String getProgressMessage() {
    return "Recalculating violations";
  }

  /**
   * Shared by the setters, rebuildGraph and refreshRuntime. It is null until data is set, and null
   * again after clearModels(true).
   */
  protected Graph runtimeGraph = null;
  protected RollupBuilder collaborationData;
  protected DefaultKeys collaborationSource;
  /**
   * Holds the dependencies of the runtime, in the case of LSR.
   */
  protected LSRDependency[] dependencies = null;

}
