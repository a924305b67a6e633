/*
 * SegmentEdge variant that can carry a list of PathSegment items, a CandidateGroup owner, a weight
 * and a selection flag; propagateOwner passes an owner to the superclass first and then to each
 * item.
 */
package y.layout.router.polyline;

import java.util.Iterator;
import java.util.List;
import y.base.Edge;
import y.geom.LineSegment;
import layout.sequence.LabelSide;

public class MultiSegmentEdge extends SegmentEdge {
  private List items;
  
  private double weight;
  
  private boolean selected;
  
  private CandidateGroup owner;
  
  public MultiSegmentEdge(Edge edge, int level, LabelSide cell, Interval source, Interval middle, Interval target, List items) {
    super(edge, level, cell, source, middle, target);
    this.items = items;
  }
  
  /**
   * Leaves items null: propagateOwner then skips the list, but getItemCount and getItem need the
   * other constructor.
   */
  public MultiSegmentEdge(Edge edge, int level, LineSegment item) {
    super(edge, level, item);
  }
  
  CandidateGroup getOwner() {
    return this.owner;
  }
  
  void setOwner(CandidateGroup owner) {
    this.owner = owner;
  }
  
  public int getItemCount() {
    return this.items.size();
  }
  
  /**
   * Items must be PathSegment instances, or this cast throws ClassCastException.
   */
  public PathSegment getItem(int index) {
    return (PathSegment)this.items.get(index);
  }
  
  public void propagateOwner(CandidateGroup owner) {
    int measureTime = PenaltyCalculator.interruptFlag;
    super.propagateOwner(owner);
    if (this.items != null) {
      for (Iterator iterator = this.items.iterator(); iterator.hasNext(); ) {
        ((PathSegment)iterator.next()).propagateOwner(owner);
        if (measureTime != 0)
          break; 
      } 
    } 
  }
  
  /**
   * Defaults to 0.0 until setWeight is called.
   */
  double getWeight() {
    return this.weight;
  }
  
  void setWeight(double weight) {
    this.weight = weight;
  }
  
  public boolean isSelected() {
    return this.selected;
  }
  
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
