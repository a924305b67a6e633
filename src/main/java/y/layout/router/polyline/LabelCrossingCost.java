package y.layout.router.polyline;

import java.util.Arrays;
import java.util.List;

class LabelCrossingCost extends PenaltyCalculator {
  private boolean crossingPenaltyEnabled;
  private int labelSpacing;
  
  protected void initialize(RoutingContext router) {
    super.initialize(router);
    
    //label crossing costs
    labelSpacing = getLayoutInfo().getGraph().getDefaults().getLabelSpacing();
    // A label spacing of zero or less switches the penalty off, so every edge gets cost 0.
    crossingPenaltyEnabled = labelSpacing > 0;
  }

  double[] edgePenalties(SearchNode node, GridCell position, 
                         Box2[] diagIntersections, 
                         EdgeRoutingInfo[] edgeIns, 
                         double[] diagVisibility) {
    
    
    // The penalty is the label spacing itself: with spacing 5, each edge through a cell holding
    // labels costs 5.
    double sectionPenalty = (crossingPenaltyEnabled && hasLabels(position)) 
        ? labelSpacing : 0;
  
    logPenalty("punish node label crossing", sectionPenalty, false);
    
    double[] edgePenalties = new double[diagIntersections.length];
    
    if (sectionPenalty > 0)
      Arrays.fill(edgePenalties, sectionPenalty);
    
    return edgePenalties;
  }
  
  
  /**
   * Checks whether the given {@link GridCell} holds any labels.
   * @param cell A specific grid position.
   * @return <code>true</code> if there are some labels at the given
   * grid position; <code>false</code> otherwise.
   */
  private boolean hasLabels(GridCell cell) {
    List labels = (List) cell.get(DataKeys.LABELS);
    // A missing label list counts the same as an empty one.
    return (labels != null && labels.size() > 0);
  }
  
}
