/*
 * Holds the layout graph, group hierarchy and node data provider for one routing run, plus the
 * start time for the time budget and a lazily built map from edges to PortCandidates.
 */
package y.layout.router.polyline;

import y.util.GraphFactory;
import y.base.BooleanMap;
import y.base.Edge;
import y.base.EdgeCursor;
import layout.sequence.LayoutGraph;
import layout.grouping.ReachabilityChecker;

public class RoutingContext2 {
  private final NodeDataProvider context;
  
  private final LayoutGraph edgeInfo;
  
  private final ReachabilityChecker graphHierarchy;
  
  private BooleanMap nodeInfos;
  
  private long startTime;
  
  public RoutingContext2(LayoutGraph edgeInfo, ReachabilityChecker graphHierarchy, NodeDataProvider context) {
    this.edgeInfo = edgeInfo;
    this.graphHierarchy = graphHierarchy;
    this.context = context;
  }
  
  public LayoutGraph getEdgeInfo() {
    return this.edgeInfo;
  }
  
  public ReachabilityChecker getHierarchy() {
    return this.graphHierarchy;
  }
  
  public NodeDataProvider getContext() {
    return this.context;
  }
  
  void setStartTime(long time) {
    this.startTime = time;
  }
  
  /**
   * Limit minus milliseconds since setStartTime, floored at 0; e.g. a limit of 1000 with 1200 ms
   * elapsed gives 0, with 300 ms gives 700.
   */
  public long getRemainingTime() {
    long elapsedTime = System.currentTimeMillis() - this.startTime;
    return Math.max(0L, this.context.getTimeLimit() - elapsedTime);
  }
  
  PortCandidates getNodeInfo(Edge edge) {
    return (PortCandidates)buildNodeInfoMap().get(edge);
  }
  
  /**
   * Filled once on first use with one PortCandidates per edge; edges added to the graph later are
   * not in it, so getNodeInfo returns null for them.
   */
  private BooleanMap buildNodeInfoMap() {
    int measureTime = PenaltyCalculator.interruptFlag;
    if (this.nodeInfos == null) {
      this.nodeInfos = GraphFactory.createNodeMap();
      EdgeCursor edges = this.edgeInfo.edges();
      while (edges.ok()) {
        Edge edge = edges.current();
        if (measureTime != 0)
          return this.nodeInfos; 
        this.nodeInfos.put(edge, new PortCandidates(edge));
        edges.next();
      } 
    } 
    return this.nodeInfos;
  }
}
