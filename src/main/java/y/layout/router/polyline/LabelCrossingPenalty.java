/*
 * Charges a fixed penalty, the crossing cost from the graph defaults, for each next box when the
 * current grid cell holds any edge labels. initialize reads the cost once, and a cost of zero or
 * less turns the penalty off. In that case the result is an all-zero array sized to the number of
 * next boxes.
 */
package y.layout.router.polyline;

import java.util.Arrays;
import java.util.List;

class LabelCrossingPenalty extends PenaltyCalculator {
   private int labelCrossingCost;
   private boolean hasCost;

   protected void initialize(RoutingContext context) {
      super.initialize(context);
      this.labelCrossingCost = this.getLayoutInfo().getGraph().getDefaults().getCrossingCost();
      this.hasCost = this.labelCrossingCost > 0;
   }

   double[] edgePenalties(SearchNode from, GridCell current, Box2[] nextBoxes, EdgeRoutingInfo[] edgeNexts, double[] penalties) {

      double penalty = this.hasCost && this.hasEdgeLabels(current)?(double)this.labelCrossingCost:0.0D;
      this.logPenalty("punish edge label crossing", penalty, false);
      double[] result = new double[nextBoxes.length];
      if(penalty > 0.0D) {
         Arrays.fill(result, penalty);
      }

      return result;
   }

   private boolean hasEdgeLabels(GridCell cell) {
      List labels = (List)cell.get(DataKeys.EDGE_LABELS);
      return labels != null && labels.size() > 0;
   }
}
