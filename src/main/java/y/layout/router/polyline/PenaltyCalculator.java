package y.layout.router.polyline;

import java.util.List;

/**
 * A helper component that computes penalties added to the movement costs during the
 * search for shortest paths.
 */
public abstract class PenaltyCalculator {
  private RoutingContext2 context;
  private RoutingContext layoutInfo;
  /**
   * Shared by every calculator. Methods copy it into a final local on entry, so a change made
   * while a call runs is only seen by later calls.
   */
  public static int interruptFlag;

  protected RoutingContext2 getContext() {
    return context;
  }

  protected RoutingContext getLayoutInfo() {
    return layoutInfo;
  }

  protected void setContext(RoutingContext2 context) {
    this.context = context;
  }

  protected void setLayoutInfo(RoutingContext layoutInfo) {
    this.layoutInfo = layoutInfo;
  }

  /**
   * Initialize this penalty calculator for the layout of the specified edge.
   * Subclasses may override to perform pre-computations.
   */
  protected void initialize(RoutingContext layoutInfo) {}

  /**
   * Initialize this penalty calculator with the list of candidates.
   * Subclasses may override to perform pre-computations.
   */
  protected void setCandidates(List candidates) {}

  /**
   * Compute the penalty for choosing the given node as a target in search for paths.
   */
  protected double nodePenalty(SearchNode node) {
    // All penalties default to zero, so a subclass adds nothing to the cost until it overrides the
    // matching method.
    return 0D;
  }

  /**
   * Compute the penalty for adding the given edge to the search state.
   * @param source The item for the previous edge.
   * @param cell The next grid cell.
   * @param next The next item to add to the search state.
   * @param info Routing information for the edge.
   * @param minCost The minimal cost for moving to the way-point on the next side.
   * @return the penalty.
   */
  protected double edgePenalty(SearchNode source, GridCell cell, Box2 next,
   EdgeRoutingInfo info, double minCost)
  {
    return 0D;
  }

  /**
   * Compute the penalty for adding all the edges to the search state.
   * For normal penalties, this method just calls the <code>edgePenalty()</code>
   * method, specialized penalties may choose to override this method.
   * @param source The item for the previous edge.
   * @param cell The next grid cell.
   * @param items The next items to add to the search state.
   * @param info Routing information for the edge.
   * @param minCost The minimal costs for moving to the way-points on the next side.
   * @return the penalties, one for each item.
   */
  double[] edgePenalties(SearchNode source, GridCell cell, Box2[] items,
   EdgeRoutingInfo[] info, double[] minCost)
  {
    // items, info and minCost are matched by index, so info and minCost must be at least as long
    // as items. Entries the loop does not reach stay 0.
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    double[] result = new double[items.length];
    // Counts the items not yet handed to edgePenalty; it is back to 0 once every item has been
    // processed.
    remaining = items.length;
		for (int _i = 0; _i < items.length; _i++) {
			if (interruptFlag != 0) {
				break;
			}

			// Items are visited strictly in array order, and subclasses that consume per-item
			// state through a running index rely on that order.
			result[_i] = edgePenalty(source, cell, items[_i], info[_i], minCost[_i]);
			--remaining;
			if (interruptFlag != 0) {
				break;
			}
		}

    return result;
  }
  private int remaining;

  /**
   * Compute a lower bound of the penalty for any target reachable from the
   * given node. 
   */
  protected double heuristicPenalty(SearchNode node) {
    return 0D;
  }

  /**
   * Test whether the penalty should be applied. 
   * @return true to include the penalties in the total cost.
   */
  protected boolean isApplicable(SearchNode node) {
    return true;
  }
    
  /**
   * Prepare this calculator to compute penalties for the specified layer.
   */
  protected void prepare(LaneBucket layer) {}

  /**
   * Start processing of the given layout graph.
   */
  protected void beginLayout(RoutingContext layoutInfo) {}

  /**
   * Called before the router starts routing some edge.
   */
  protected void beforeRouting(RoutingContext layoutInfo) {}

  /**
   * Called after the router has completed routing an edge.
   */
  protected void afterRouting(RoutingContext layoutInfo) {}

  /**
   * Called when the router has selected the next edge for processing.
   */
  protected void onEdgeChange(ItemCache cache) {}

  /**
   * Releases the references held by this calculator.
   */
  protected void reset() {
    // Subclasses that override reset call this first and then drop their own references.
    this.context = null;
    this.layoutInfo = null;
  }

  /**
   * Log the value of the penalty.
   */
  void reportPenalty(String name, double value, boolean heuristic) {
  }

  /**
   * Log the penalties.
   */
  void logPenalty(String name, double value, boolean heuristic) {
  }

  /**
   * Log the penalties.
   */
  void logPenalties(String name, double[] values, boolean heuristic) {
  }
}
