package y.layout.router.polyline;

import java.util.Comparator;
import java.util.Iterator;
import layout.sequence.LayoutGraph;
import y.geom.LineSegment;
import y.geom.Location;
import y.base.ChainList;
import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Edge;

/**
 * A penalty calculator to facilitate parallelism and alignment between 
 * near-parallel, neighbouring segments.
 */
class SegmentAligner extends PenaltyCalculator{
  
  /**
   * Edge data provider for getting the edge group 
   * of the current edge.
   */
  private DataProvider groupMap; 


  /**
   * Gets the edge group map for the given context.
   * @return the edge group map for the given context.
   */
  private DataProvider getGroupMap() {
    // The group map is looked up once and kept until reset() clears it; if the provider is absent,
    // the field stays null and the lookup repeats on every call.
    if(groupMap == null) {
      groupMap = getContext().getEdgeInfo().getDataProvider(NodeDataProvider.RELATED_EDGES);
    }
    return groupMap;
  }

  /**
   * Resets the cached group map.
   */
  protected void reset() {
    this.groupMap = null;
  }

  /**
   * Aligns the segments of the related edges in the group of the current edge
   * and caches the resulting paths.
   */
  protected void setLayoutInfo(RoutingContext context) {
    super.setLayoutInfo(context);
    LayoutGraph h = getContext().getEdgeInfo();
    DataProvider groupMap = getGroupMap();
    EdgeFolder.EdgeGroup group = groupMap != null ? (EdgeFolder.EdgeGroup)groupMap.get(context.getCurrentPath().getEdge()) : null;
    // Edges without a group get no aligned paths cached.
    if(group == null) return;
    EdgeList relatedEdges = new EdgeList();
    for(Iterator it = group.getLayouts().iterator(); it.hasNext(); ) {
      Edge edge = (Edge)it.next();
      // Excluded edges and edges that are not candidates take no part in the alignment.
      if(!getContext().getContext().isExcluded(edge, h) && NodeDataProvider.isCandidate(edge, h)) {
        relatedEdges.add(edge);
      }
    }
    // Alignment needs at least two edges; a lone edge keeps its own path.
    if(relatedEdges.size() > 1) {
      ChainList segmentInfos = new ChainList();
      for(EdgeCursor ec = relatedEdges.cursor(); ec.valid(); ec.next()) {
        segmentInfos.add(new SegmentInfo(ec.edge(), h));
      }
      processSegmentLevels(segmentInfos, 0);
      ItemCache cache = getLayoutInfo().getCache(); 
      for (Iterator it = segmentInfos.iterator(); it.hasNext(); ) {
        SegmentInfo segmentInfo = (SegmentInfo) it.next();
        CandidateSegment path = segmentInfo.buildPath(getContext());
        // Each remaining edge is mapped to its rebuilt path, so every member of the group gets a
        // path from one shared alignment.
        cache.mapRealizer(segmentInfo.edge, path);
      }
    }
  }

  /**
   * Separates the candidate segments by their corresponding fixed
   * segments/vertices and processes them all the same.
   * @param segmentInfos the segment infos to process
   * @param level the segment number to process  
   */
  private void processSegmentLevels(ChainList segmentInfos, int level) {
    // The recursion ends because splitIntoRuns drops infos with too few segments and runs of fewer
    // than two, so the depth is bounded by the longest segment array.
    ChainList groups = splitIntoRuns(segmentInfos, level);
    for (Iterator it = groups.iterator(); it.hasNext(); ) {
      ChainList run = (ChainList) it.next();
      unifyBendRange(run, level);
      processSegmentLevels(run, level + 1);
    }
  }

  /**
   * Separates the candidate segments by their corresponding fixed
   * segments/vertices.
   * @param segmentInfos the segment infos to split.
   * @param segment the segment number to split on
   * @return a list of groups of segment infos. Each group in the list
   * consists of at least two segment info objects whose segments at the
   * given index have the same type and position.
   */
  private ChainList splitIntoRuns(ChainList segmentInfos, final int segment) {
    ChainList sorted = new ChainList();
    for (Iterator iterator = segmentInfos.iterator(); iterator.hasNext();) {
      SegmentInfo info = (SegmentInfo) iterator.next();
      // Infos with no segment at this index drop out of this level and every deeper level.
      if (info.segments.length > segment) {
        sorted.add(info);
      }
    }
    // The sort puts equal type and position next to each other, so the scan below only compares
    // neighbours.
    sorted.sort(new Comparator() {
      public int compare(Object arg0, Object arg1) {
        SegmentInfo i0 = (SegmentInfo) arg0;
        SegmentInfo i1 = (SegmentInfo) arg1;
        int kindDiff = i0.types[segment] - i1.types[segment]; 
        if (kindDiff != 0) {
          return kindDiff;
        }
        double posDiff = i0.positions[segment] - i1.positions[segment];
        return (posDiff == 0) ? 0 : (posDiff < 0 ? -1 : 1);
      }});

    ChainList groups = new ChainList();
    ChainList levelGroup = new ChainList();
    SegmentInfo last = null;
    for (Iterator iterator = sorted.iterator(); iterator.hasNext();) {
      SegmentInfo info = (SegmentInfo) iterator.next();
      // Positions within 1e-6 of the previous info count as equal, so the tolerance chains: 0,
      // 0.9e-6 and 1.8e-6 all land in one run.
      if (last != null && (
          info.types[segment] != last.types[segment] ||
          Math.abs(info.positions[segment] - last.positions[segment]) >= 1e-6)) {
        // A run of one is discarded, because there is nothing to align it with.
        if (levelGroup.size() >= 2) {
          groups.add(levelGroup);
          // A fresh list is needed because the filled one is now held by groups.
          levelGroup = new ChainList();
        }
        else {
          levelGroup.clear();
        }
      }
      levelGroup.add(info);
      last = info;
    }
    if (levelGroup.size() >= 2) {
      groups.add(levelGroup);
    }
    return groups;
  }

  /**
   * Intersects the candidate range of the second segments for
   * all of the specified segment info's.
   * @param segmentInfos the segment infos to process.
   * @param segment the segment number to process.
   */
  private void unifyBendRange(ChainList segmentInfos, int segment) {
    Interval range = null;
    // Every info in a run has the same type at this index, so checking the first one decides for
    // all of them.
    if (!((SegmentInfo) segmentInfos.first()).isDirectional(segment)) {
      return;
    }
    for (Iterator it = segmentInfos.iterator(); it.hasNext();) {
      SegmentInfo info = (SegmentInfo) it.next();
      Interval cur = info.ranges[segment]; 
      if (range == null) {
        range = cur;
      }
      else {
        if (range.overlapsStrictly(cur)) {
          range = Interval.intersection(range, cur);
        }
      }
    }
    // All infos in the run end up referencing the same Interval object.
    for (Iterator it = segmentInfos.iterator(); it.hasNext(); (( SegmentInfo) it.next()).ranges[segment] = range);
  }

  /**
   * Types, positions and bend ranges of the path segments of an edge.
   */
  static class SegmentInfo {
    final static byte KIND_FIRST = 0;
    final static byte KIND_SECOND = 1;
    final static byte KIND_THIRD = 2;
    final static byte KIND_FOURTH = 3;
    final Edge edge;
    final LineSegment[] segments;
    final byte[] types;
    final Interval[] ranges;
    final double[] positions;

    SegmentInfo(Edge edge, LayoutGraph h) {
      this.edge = edge;
      segments = NodeDataProvider.getPathSegments(edge, h);
      types = new byte[segments.length];
      ranges = new Interval[segments.length];
      positions = new double[segments.length];
      for (int i = 0; i < segments.length; i++) {
        LineSegment segment = segments[i];
        if (segment.isFixed() || segment.isBlocked()) {
          types[i] = segment.isFixed() ? KIND_FIRST : KIND_SECOND;
          positions[i] = segment.isFixed() ? segment.getSource().getY() : segment.getSource().getX();
          // Types at i-1 and i-2 are already filled when this runs, since the loop goes in
          // ascending order.
          computeRange(i);
        }
        else {
          if (NodeDataProvider.isCrossing(segment.getKind())) {
            types[i] = KIND_THIRD;
          }
          else {
            types[i] = KIND_FOURTH;
          }
          // A free segment's position is its source X after a fixed segment, and its source Y
          // otherwise.
          positions[i] = types[i-1] == KIND_FIRST ? segment.getSource().getX() : segment.getSource().getY();
        }
      }
    }
    
    private void computeRange(int i) {
      // This applies only to a single directional segment lying between two non-directional ones.
      if (i > 1 && isDirectional(i-1) && !isDirectional(i-2)) {
        // With the same kind on both sides, the middle segment may move along its whole extent,
        // e.g. source X 10 and target X 30 give 10..30.
        if (types[i] == types[i-2]) {
          LineSegment b = segments[i-1];
          if (types[i] == KIND_FIRST) {
            ranges[i-1] = new Interval(b.getSource().getX(), b.getTarget().getX());
          } else {
            ranges[i-1] = new Interval(b.getSource().getY(), b.getTarget().getY());
          }
        } else {
          // With differing kinds on the two sides, the range collapses to the single coordinate of
          // segment i.
          double pos = types[i] == KIND_FIRST ? segments[i].getSource().getY() : segments[i].getSource().getX();
          ranges[i-1] = new Interval(pos, pos);
        }
      }
    }
    
    public boolean isDirectional(int i) {
      return types[i] == KIND_THIRD || types[i] == KIND_FOURTH;
    }

    /**
     * Builds the candidate path of the edge from the aligned segments.
     * @param context the current routing context.
     * @return the candidate path
     */
    private CandidateSegment buildPath(RoutingContext2 context) { 
      ChainList lens = new ChainList();
      ChainList segs = new ChainList();
      Location pos = segments[0].getSource();
      // Segment 0 contributes only its source as the start point.
      for (int i = 1; i < segments.length; i++) {
        Location posTarget = segments[i].getSource();
        switch(types[i]) {
          case KIND_FIRST: {
            // This step is skipped when the preceding directional segment was placed by the
            // default case between segments of the other kind.
            if (!isDirectional(i-1) || types[i-2] != KIND_SECOND) {
              Location next = new Location(pos.getX(), posTarget.getY());
              segs.add(new LineSegment(pos, next));
              lens.add(new Double(Math.abs(pos.getX() - posTarget.getX())));
              pos = next;
            }
            break;
          }
          case KIND_SECOND: {
            if (!isDirectional(i-1) || types[i-2] != KIND_FIRST) {
              Location next = new Location(posTarget.getX(), pos.getY());
              segs.add(new LineSegment(pos, next));
              lens.add(new Double(Math.abs(pos.getY() - posTarget.getY())));
              pos = next;
            }
            break;
          }
          default: {
            // Every edge in a run shares one range object, so taking its minimum places all of
            // them on the same coordinate; this is what aligns them.
            double npos = ranges[i].getMin();
            boolean prevIsFirst = types[i-1] == KIND_FIRST;
            Location next = prevIsFirst ? new Location(npos, pos.getY()) : new Location(pos.getX(), npos);
            segs.add(new LineSegment(pos, next));
            double len = prevIsFirst ? npos - posTarget.getX() : npos - posTarget.getY();
            lens.add(new Double(Math.abs(len)));
            pos = next;
          }
        }
      }
      // The path always ends at the target of the last original segment.
      segs.add(new LineSegment(pos, segments[segments.length-1].getTarget()));
      return new CandidateSegment(edge, (LineSegment[]) segs.toArray(new LineSegment[segs.size()]), lens, context);
    }
    
  }

}
