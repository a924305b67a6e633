/*
 * Base for penalty stages. initialize stores the routing context and graph controller, which
 * subclasses read through the protected getters, and release clears both again. The three cell
 * callbacks do nothing, so a subclass overrides only the ones it needs.
 */
package y.layout.router.polyline;

import java.util.List;

public abstract class AbstractPenaltyStage implements PenaltyStage {
  private RoutingContext2 layerContext;
  private EdgeRouterStage graphController;

  protected EdgeRouterStage getGraphController() {
    return graphController;
  }

  protected RoutingContext2 getLayerContext() {
    return layerContext;
  }

  public void visitCell(GridCell cell) {
    // do nothing
  }

  public void visitCellEdges(GridCell cell, List nodes) {
    // do nothing
  }

  public void finishCell(GridCell cell) {
    // do nothing
  }

  /**
   * Call this before any getter is used; before this call and after release both getters return
   * null.
   */
  public void initialize(RoutingContext2 layerContext, EdgeRouterStage graphController) {
    this.layerContext = layerContext;
    this.graphController = graphController;
  }

  public void release() {
    layerContext = null;
    graphController = null;
  }
}
