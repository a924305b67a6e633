/*
 * Per-edge routing record: the edge, its grid cell, source and target ranges with their cells, and
 * the segment chain derived from them. The constructor fixes the LabelSide sequence; the first
 * getCellList or getState call runs buildCellList, which picks one of the NONE, FIRST, SECOND,
 * BOTH or ALL cases, builds the PathSegments numbered from level and stores the last level in
 * index. The item setters and update rebase the ranges, but the built cell list stays cached
 * through these changes.
 */
package y.layout.router.polyline;

import y.base.ChainList;
import y.base.Edge;
import layout.sequence.LabelSide;

public class EdgeRoutingInfo {
  /**
   * Marks a state not yet computed; getState builds the cell list to fill it.
   */
  private static final byte UNSET = -1;
  
  public static final byte NONE = 0;
  
  public static final byte FIRST = 1;
  
  public static final byte SECOND = 2;
  
  public static final byte BOTH = 3;
  
  public static final byte ALL = 4;
  
  private final Edge edge;
  
  private final GridCell graph;
  
  private Box2 sourceRange;
  
  private Box2 targetRange;
  
  private final LabelSide sourceCell;
  
  private final LabelSide targetCell;
  
  /**
   * Level of the last segment, set by buildCellList; update reads the target position at this
   * level.
   */
  private int index;
  
  /**
   * Level of the first segment; buildCellList numbers the rest consecutively from it.
   */
  private int level;
  
  private final LabelSide[] segments;
  
  private byte state;
  
  private PortAssignment interiorInfo;
  
  private ChainList cellList;
  
  private CandidateGroup sourceItem;
  
  private CandidateGroup targetItem;
  
  private EndpointPair pair;
  
  ChainList items;
  
  public EdgeRoutingInfo(Edge edge, GridCell graph, Box2 sourceRange, Box2 targetRange, LabelSide sourceCell, LabelSide targetCell, int level) {
    this.state = -1;
    this.edge = edge;
    this.graph = graph;
    this.sourceRange = sourceRange;
    this.targetRange = targetRange;
    this.sourceCell = sourceCell;
    this.targetCell = targetCell;
    this.level = level;
    // Runs last because computeSegments reads the cell and range fields set above.
    this.segments = computeSegments();
  }
  
  PortAssignment getInfo() {
    if (this.interiorInfo == null)
      this.interiorInfo = new PortAssignment(this); 
    return this.interiorInfo;
  }
  
  public int getLastIndex() {
    return this.segments.length - 1;
  }
  
  /**
   * Rejects a candidate for another edge. The source range is rebuilt as a Box2 whose first two
   * arguments are both the candidate's value at level, the target range likewise at index, each
   * keeping its old position and side; e.g. a value of 42 gives Box2(42, 42, ...). A null range
   * stays null.
   */
  void update(CandidateSegment target) {
    if (target.getEdge() != this.edge)
      throw new RuntimeException("edgeInfo does not match edge!"); 
    if (this.sourceRange != null) {
      double pos = target.segmentAt(this.level).getValue();
      this.sourceRange = new Box2(pos, pos, this.sourceRange.getPosition(), this.sourceRange.getSide());
    } 
    if (this.targetRange != null) {
      double pos = target.segmentAt(this.index).getValue();
      this.targetRange = new Box2(pos, pos, this.targetRange.getPosition(), this.targetRange.getSide());
    } 
    this.interiorInfo = new PortAssignment(this);
  }
  
  /**
   * One missing cell yields just the other. Equal cells yield one entry when the ranges are on the
   * same side, else a three-entry detour whose middle is next() or previous() of the source cell
   * per isInverted; opposite cells get the same three-entry form; any other pair yields source
   * then target.
   */
  private LabelSide[] computeSegments() {
    if (this.sourceCell == null)
      return new LabelSide[] { this.targetCell }; 
    if (this.targetCell == null)
      return new LabelSide[] { this.sourceCell }; 
    if (this.sourceCell == this.targetCell) {
      if (this.targetRange.isSameSide(this.sourceRange))
        return new LabelSide[] { this.sourceCell }; 
      LabelSide interiorCell = isInverted(this.sourceRange, this.sourceCell, this.targetRange) ? this.sourceCell.next() : this.sourceCell.previous();
      return new LabelSide[] { this.sourceCell, interiorCell, this.targetCell };
    } 
    if (this.sourceCell.opposite() == this.targetCell) {
      LabelSide interiorCell = isInverted(this.sourceRange, this.sourceCell, this.targetRange) ? this.sourceCell.next() : this.sourceCell.previous();
      return new LabelSide[] { this.sourceCell, interiorCell, this.targetCell };
    } 
    return new LabelSide[] { this.sourceCell, this.targetCell };
  }
  
  /**
   * Concatenates the sides with no separator.
   */
  public String toString() {
    int measureTime = PenaltyCalculator.interruptFlag;
    StringBuffer sBuffer = new StringBuffer();
    int i = 0;
    while (i < this.segments.length) {
      sBuffer.append(this.segments[i].toString());
      if (measureTime == 0) {
        i++;
        continue;
      } 
      break;
    } 
    return sBuffer.toString();
  }
  
  LabelSide[] getSegments() {
    return this.segments;
  }
  
  public byte getState() {
    if (this.state == -1)
      getCellList(); 
    return this.state;
  }
  
  public int getLevel() {
    return this.level;
  }
  
  public void setLevel(int level) {
    this.level = level;
  }
  
  public int getIndex() {
    return this.index;
  }
  
  public void setIndex(int index) {
    this.index = index;
  }
  
  public CandidateGroup getSourceItem() {
    return this.sourceItem;
  }
  
  /**
   * Needs a non-null sourceRange, whose position and side carry over to the range rebuilt from the
   * group's bounds; clearing pair makes getPair rebuild from the new items.
   */
  public void setSourceItem(CandidateGroup sourceItem) {
    this.sourceItem = sourceItem;
    this.sourceRange = new Box2(sourceItem.getBounds(), this.sourceRange.getPosition(), this.sourceRange.getSide());
    this.pair = null;
  }
  
  public CandidateGroup getTargetItem() {
    return this.targetItem;
  }
  
  public void setTargetItem(CandidateGroup targetItem) {
    this.targetItem = targetItem;
    this.targetRange = new Box2(targetItem.getBounds(), this.targetRange.getPosition(), this.targetRange.getSide());
    this.pair = null;
  }
  
  /**
   * Null while neither item is set; otherwise cached until an item setter clears it, and one of
   * its two items may be null.
   */
  EndpointPair getPair() {
    if (this.pair == null && (this.sourceItem != null || this.targetItem != null))
      this.pair = new EndpointPair(this.sourceItem, this.targetItem); 
    return this.pair;
  }
  
  public Edge getEdge() {
    return this.edge;
  }
  
  public GridCell getGraph() {
    return this.graph;
  }
  
  public Box2 getSourceRange() {
    return this.sourceRange;
  }
  
  public Box2 getTargetRange() {
    return this.targetRange;
  }
  
  public LabelSide getSourceCell() {
    return this.sourceCell;
  }
  
  public LabelSide getTargetCell() {
    return this.targetCell;
  }
  
  public ChainList getCellList() {
    if (this.cellList == null)
      this.cellList = buildCellList(); 
    return this.cellList;
  }
  
  private ChainList buildCellList() {
    int measureTime = PenaltyCalculator.interruptFlag;
    ChainList list = new ChainList();
    int level = this.level;
    // Without both ranges no segments are built: state ALL, index equals level.
    if (this.sourceRange == null || this.targetRange == null) {
      setIndex(level);
      this.state = 4;
      return list;
    } 
    // Ends on different sides: state SECOND and two segments at level and level+1, each running
    // from its own position to that position clamped into the other end's range; e.g. level 3
    // gives segments 3 and 4 and index 4.
    if (this.sourceRange.getSide() != this.targetRange.getSide()) {
      this.state = 2;
      Interval rect = Interval.unionWithValue(this.targetRange.getRange(), this.sourceRange.getPosition());
      Interval range = new Interval(this.sourceRange.getPosition(), this.targetRange.getRange().clamp(this.sourceRange.getPosition()));
      PathSegment segment = new PathSegment(this.edge, level++, this.sourceCell, this.sourceRange.getRange(), range, rect, this.graph);
      list.add(segment);
      rect = Interval.unionWithValue(this.sourceRange.getRange(), this.targetRange.getPosition());
      range = new Interval(this.targetRange.getPosition(), this.sourceRange.getRange().clamp(this.targetRange.getPosition()));
      segment = new PathSegment(this.edge, level, this.targetCell, this.targetRange.getRange(), range, rect, this.graph);
      list.add(segment);
      setIndex(level);
      return list;
    } 
    Interval rect1 = Interval.union(this.sourceRange.getRange(), this.targetRange.getRange());
    // Full extent of the grid cell across the cell's direction: the y span for a horizontal source
    // cell, the x span otherwise.
    Interval range1 = this.sourceCell.isHorizontal() ? new Interval(this.graph.getY(), this.graph.getMaxY()) : new Interval(this.graph.getX(), this.graph.getMaxX());
    Interval connect = Interval.intersectionOrNull(this.sourceRange.getRange(), this.targetRange.getRange());
    // BOTH when the cells differ, FIRST when they match but the ranges do not strictly overlap;
    // both build a stub at the source position, a connector on the side chosen by isInverted over
    // the ranges' intersection (null when disjoint), and a stub at the target position, so index
    // ends at level+2.
    boolean sourceSide = (this.sourceCell != this.targetCell);
    boolean targetSide = !this.targetRange.getRange().overlapsStrictly(this.sourceRange.getRange());
    if (sourceSide || targetSide) {
      this.state = sourceSide ? (byte) 3 : (byte) 1;
      PathSegment segment = new PathSegment(this.edge, level++, this.sourceCell, this.sourceRange.getRange(), new Interval(this.sourceRange.getPosition(), this.sourceRange.getPosition()), range1, this.graph);
      list.add(segment);
      LabelSide interiorCell = isInverted(this.sourceRange, this.sourceCell, this.targetRange) ? this.sourceCell.next() : this.sourceCell.previous();
      segment = new PathSegment(this.edge, level++, interiorCell, range1, connect, rect1, this.graph);
      list.add(segment);
      segment = new PathSegment(this.edge, level, this.targetCell, this.targetRange.getRange(), new Interval(this.targetRange.getPosition(), this.targetRange.getPosition()), range1, this.graph);
      list.add(segment);
      if (measureTime != 0)
        return list; 
    } else {
      // Same cell with strictly overlapping ranges: one segment over their intersection, state
      // NONE, index equals level.
      this.state = 0;
      PathSegment segment = new PathSegment(this.edge, level, this.sourceCell, connect, range1, range1, this.graph);
      list.add(segment);
    } 
    setIndex(level);
    return list;
  }
  
  /**
   * For a LEFT or RIGHT source cell, true when the source range's center is at most the target's;
   * for other cells, true when it is strictly greater. Example: LEFT with centers 10 and 20 gives
   * true, so next() is taken.
   */
  private static boolean isInverted(Box2 sourceRange, LabelSide sourceCell, Box2 targetRange) {
    double sourceCheck = sourceRange.getRange().getCenter();
    double targetCheck = targetRange.getRange().getCenter();
    if (LabelSide.RIGHT == sourceCell || LabelSide.LEFT == sourceCell)
      return (sourceCheck <= targetCheck); 
    return (sourceCheck > targetCheck);
  }
}
