/*
 * Routes edges that share a source or target layout value as one bundle on top of the
 * penalty-based polyline search. When the graph carries SOURCE_LAYOUT or TARGET_LAYOUT data,
 * setContext groups edges into EdgeGroup objects and registers them under SEGMENT_KEY. It also
 * wraps the point, port, layout and edge-descriptor providers so that target-grouped edges read
 * their source and target data swapped; reset puts the original providers back. For each edge,
 * initialize picks the current group, setLayoutInfo seeds each group's shared search nodes once,
 * beforeRouting swaps in copies for nodes whose interval no longer fits, and nodePenalty and
 * setCandidates steer the search toward the group's nodes. afterRouting puts the original nodes
 * back, gives them the copies' intervals and runs RouteSearch to cluster the group's overlapping
 * segments, one depth at a time.
 */
package y.layout.router.polyline;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import layout.sequence.LabelSide;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutKeys;
import layout.sequence.PointUtil;
import y.layout.PortKeys;
import y.base.BooleanMap;
import y.base.ChainList;
import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.ElementCursor;
import y.base.Edge;
import y.base.Handle;
import y.base.Node;
import y.util.GraphFactory;
import y.util.Mapper;

class PolylineEdgeRouter extends PenaltyCalculator {
  /**
   * One bundle of edges that share an end node and a layout key: the node is the source for
   * source-grouped edges and the target for target-grouped ones. Equality uses only the node (by
   * identity) and the key, so prepareLayoutDescriptors can find an existing group with a freshly
   * built probe. A source group and a target group on the same node with equal keys compare equal.
   */
  static final class EdgeGroup {
    private final Node source;
    private final Object key;
    private final List edges;
    /**
     * bucketSet gives fast membership tests and rejects duplicates, while buckets keeps insertion
     * order; addLayout and removeLayout keep the two in step, nodePenalty reads the set and
     * setCandidates reads the list.
     */
    private final HashSet bucketSet;
    private final List buckets;
    /**
     * Set once setLayoutInfo has seeded this group, so later calls skip it; groups are rebuilt on
     * each active setContext.
     */
    private boolean loop;
    /**
     * Largest member minimum length (maximum length for target-grouped edges), filled by
     * setLayoutInfo only when an edge descriptor provider exists and otherwise left at 0;
     * DelegatingEdgeCost returns it as every member's minimum length.
     */
    private double bendCost;

    EdgeGroup(Node source, Object key) {
      this.source = source;
      this.key = key;

      this.edges = new ChainList();
      this.bucketSet = new HashSet();
      this.buckets = new ChainList();
    }

    /**
     * Adds a search node once; returns false when it was already present, leaving the order
     * unchanged.
     */
    public boolean addLayout(SearchNode layout) {
      boolean isNew = bucketSet.add(layout);
      if(isNew) {
        buckets.add(layout);
      }
      return isNew;
    }
    
    /**
     * The list removal runs only when the set held the node, so both views always hold the same
     * nodes.
     */
    public boolean removeLayout(SearchNode layout) {
      boolean modified = bucketSet.remove(layout);
      if(modified) {
        buckets.remove(layout);
      }
      return modified;
    }

    /**
     * Returns the live list, so later changes to the group show through.
     */
    public List getLayouts() {
      return buckets;
    }

    public boolean equals(Object obj) {
      if(this == obj) {
        return true;
      }
      if(!(obj instanceof EdgeGroup)) {
        return false;
      }
      EdgeGroup that = (EdgeGroup) obj;
      if(source != that.source) {
        return false;
      }
      // A null key equals only another null key.
      if(key != null ? !key.equals(that.key) : that.key != null) {
        return false;
      }
      return true;
    }

    public int hashCode() {
      // Consistent with equals: the same source object and equal keys give the same
      // 31*h(node)+h(key).
      return 31*(source != null ? source.hashCode() : 0) +
              (key != null ? key.hashCode() : 0);
    }
  }

  /**
   * Tolerance for deciding whether two cluster ranges touch or match.
   */
  private static final double EPSILON = 1e-6;
  /**
   * Weights used by RouteCluster.computeCost: UNIT_WEIGHT is added when the overlap tester rejects
   * a range, and CROSSING_WEIGHT scales the share of candidates a cluster leaves out.
   */
  private static final double UNIT_WEIGHT = 1.0;
  private static final double CROSSING_WEIGHT = 5.0;
  /**
   * Maps each substitute SearchNode built by rerouteGroup to the original node it replaces.
   */
  private final HashMap originalByCopy = new HashMap();
  /**
   * Maps a LaneBucket to the substitute nodes found in it, so revertCopyLayouts and findBendInfo
   * can locate them; both maps are cleared when the routed edge moves to a different group.
   */
  private final HashMap copiesByKey = new HashMap();
  /**
   * True only when the graph has a SOURCE_LAYOUT or TARGET_LAYOUT provider; the group hooks do
   * nothing otherwise.
   */
  private boolean active;

  /**
   * Marks target-grouped edges; the wrapping providers swap source and target data for these
   * edges.
   */
  private BooleanMap edgeFlags;
  private EdgeGroup currentGroup;
  /**
   * These fields hold the graph's original providers, so the wrapping Mappers can delegate to them
   * and restoreDescriptors can put them back; null means the graph had none.
   */
  private DataProvider savedSourceDescriptors;
  private DataProvider savedTargetDescriptors;
  private DataProvider sourceDescriptors;
  private DataProvider targetDescriptors;
  private DataProvider sourceDescriptors2;
  private DataProvider targetDescriptors2;
  /**
   * Group of the previously initialized edge; the copy caches are kept while consecutive edges
   * share a group.
   */
  private EdgeGroup previousGroup;
  /**
   * Original edge descriptor provider; setLayoutInfo reads per-edge settings from it, not from the
   * wrapped one.
   */
  private DataProvider edgeLayoutDescriptor;

  /**
   * The superclass call comes first because prepareLayoutDescriptors reads the graph through
   * getContext.
   */
  protected void setContext(RoutingContext2 ctx) {
    super.setContext(ctx);
    LayoutGraph graph = ctx.getEdgeInfo();
    active = graph.getDataProvider(LayoutKeys.SOURCE_LAYOUT) != null ||
            graph.getDataProvider(LayoutKeys.TARGET_LAYOUT) != null;
    if(active) {
      prepareLayoutDescriptors();
    }
  }

  /**
   * Undoes the provider wrapping only when it was done, then drops the caches and group pointers
   * before the superclass reset.
   */
  protected void reset() {
    if(active) {
      restoreDescriptors();
      clearCaches();
      previousGroup = null;
      currentGroup = null;
    }
    super.reset();
  }

  /**
   * Builds the edge groups and installs the wrapping providers; it must run before any hook reads
   * SEGMENT_KEY.
   */
  private void prepareLayoutDescriptors() {

    final LayoutGraph graph = getContext().getEdgeInfo();
    final DataProvider sourceLayouts =
      graph.getDataProvider(LayoutKeys.SOURCE_LAYOUT);
    final DataProvider targetLayouts =
      graph.getDataProvider(LayoutKeys.TARGET_LAYOUT);
    final BooleanMap segments = GraphFactory.createMap();
    final HashMap bucketMap =
      new HashMap();
    // Registered before the loop because DelegatingEdgeCost, built further down, looks up its
    // group through this key.
    graph.setDataProvider(NodeDataProvider.SEGMENT_KEY, segments);
    edgeFlags = GraphFactory.createMap();
    EdgeGroup group;
    for(EdgeCursor ec = graph.getEdgeCursor(); ec.valid(); ec.next()) {
      Edge edge = ec.current();
      group = null;

      // A source layout value takes precedence, so an edge with both values is grouped only at its
      // source.
      if(sourceLayouts != null && sourceLayouts.get(edge) != null) {
        Object reverse = sourceLayouts.get(edge);
        group = new EdgeGroup(edge.source(), reverse);
      } else if(targetLayouts != null && targetLayouts.get(edge) != null) {
        // edges grouped at their target are handled like source groups and flagged
        Object bucket = targetLayouts.get(edge);
        group = new EdgeGroup(edge.target(), bucket);
        // Existing bends of a target-grouped edge are discarded before routing.
        graph.removeBends(edge);
        PointUtil.clearPoints(graph.getBends(edge));
        edgeFlags.put(edge, true);
      }
      if(group != null) {
        // The new group serves only as a probe for an equal existing one; for example, three edges
        // leaving node n with key k end up in one group whose edges list holds all three.
        if(bucketMap.containsKey(group)) {
          group = (EdgeGroup) bucketMap.get(group);
        } else {
          bucketMap.put(group, group);
        }
        group.edges.add(edge);
        segments.put(edge, group);
      }
    }

    // The originals are captured before being replaced below, so the Mappers delegate to them and
    // never to themselves.
    sourceDescriptors = graph.getDataProvider(LayoutKeys.SOURCE_POINT);
    targetDescriptors = graph.getDataProvider(LayoutKeys.TARGET_POINT);
    sourceDescriptors2 = graph.getDataProvider(PortKeys.SOURCE_PORT);
    targetDescriptors2 = graph.getDataProvider(PortKeys.TARGET_PORT);
    savedSourceDescriptors = sourceLayouts;
    savedTargetDescriptors = targetLayouts;
    // for flagged edges the source and target data are swapped
    graph.setDataProvider(LayoutKeys.SOURCE_POINT, new Mapper() {
      public Object get(Object key) {
        if(edgeFlags.getBoolean(key)) {
          return targetDescriptors != null ? targetDescriptors.get(key) : null;
        }
        return sourceDescriptors != null ? sourceDescriptors.get(key) : null;
      }
    });
    graph.setDataProvider(LayoutKeys.TARGET_POINT, new Mapper() {
      public Object get(Object key) {
        if(edgeFlags.getBoolean(key)) {
          return sourceDescriptors != null ? sourceDescriptors.get(key) : null;
        }
        return targetDescriptors != null ? targetDescriptors.get(key) : null;
      }
    });
    graph.setDataProvider(PortKeys.SOURCE_PORT, new Mapper() {
      public Object get(Object key) {
        if(edgeFlags.getBoolean(key)) {
          return targetDescriptors2 != null ?
                  targetDescriptors2.get(key) : null;
        }
        return sourceDescriptors2 != null ? sourceDescriptors2.get(key) : null;
      }
    });
    graph.setDataProvider(PortKeys.TARGET_PORT, new Mapper() {
      public Object get(Object key) {
        if(edgeFlags.getBoolean(key)) {
          return sourceDescriptors2 != null ?
                  sourceDescriptors2.get(key) : null;
        }
        return targetDescriptors2 != null ?
                targetDescriptors2.get(key) : null;
      }
    });
    // The layout keys are swapped too, so for a flagged edge SOURCE_LAYOUT returns its target
    // layout value.
    graph.setDataProvider(LayoutKeys.SOURCE_LAYOUT, new Mapper() {
      public Object get(Object key) {
        if(edgeFlags.getBoolean(key)) {
          return savedTargetDescriptors != null ?
                  savedTargetDescriptors.get(key) : null;
        }
        return savedSourceDescriptors != null ?
                savedSourceDescriptors.get(key) : null;
      }
    });
    graph.setDataProvider(LayoutKeys.TARGET_LAYOUT, new Mapper() {
      public Object get(Object key) {
        if(edgeFlags.getBoolean(key)) {
          return savedSourceDescriptors != null ?
                  savedSourceDescriptors.get(key) : null;
        }
        return savedTargetDescriptors != null ?
                savedTargetDescriptors.get(key) : null;
      }
    });
    // This provider is wrapped only when the graph already has one; grouped edges get a
    // DelegatingEdgeCost whose lengths depend on their group, and other edges get their plain
    // settings.
    edgeLayoutDescriptor = graph.getDataProvider(
            "y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    if(edgeLayoutDescriptor != null) {
      BooleanMap edgeLayout = GraphFactory.createMap();
      for(EdgeCursor ec = graph.getEdgeCursor(); ec.valid(); ec.next()) {
        Edge edge = ec.current();
        EdgeRouterSettings settings =
                getContext().getContext().getEdgeSettings(edge);
        if(segments.get(edge) != null) {
          edgeLayout.put(edge, new DelegatingEdgeCost(settings, edge,
                  edgeFlags.getBoolean(edge)));
        } else {
          edgeLayout.put(edge, settings);
        }
      }
      graph.setDataProvider(
              "y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", edgeLayout);
    }
  }

  /**
   * Puts back each original provider, or removes the key when there was none, then clears the
   * bends of target-grouped edges and removes the group map. Nulling the fields makes any leftover
   * Mapper return null.
   */
  private void restoreDescriptors() {
    LayoutGraph graph = getContext().getEdgeInfo();
    if(sourceDescriptors != null) {
      graph.setDataProvider(LayoutKeys.SOURCE_POINT, sourceDescriptors);
      sourceDescriptors = null;
    } else {
      graph.removeDataProvider(LayoutKeys.SOURCE_POINT);
    }
    if(targetDescriptors != null) {
      graph.setDataProvider(LayoutKeys.TARGET_POINT, targetDescriptors);
      targetDescriptors = null;
    } else {
      graph.removeDataProvider(LayoutKeys.TARGET_POINT);
    }
    if(sourceDescriptors2 != null) {
      graph.setDataProvider(PortKeys.SOURCE_PORT, sourceDescriptors2);
      sourceDescriptors2 = null;
    } else {
      graph.removeDataProvider(PortKeys.SOURCE_PORT);
    }
    if(targetDescriptors2 != null) {
      graph.setDataProvider(PortKeys.TARGET_PORT, targetDescriptors2);
      targetDescriptors2 = null;
    } else {
      graph.removeDataProvider(PortKeys.TARGET_PORT);
    }
    if(savedSourceDescriptors != null) {
      graph.setDataProvider(LayoutKeys.SOURCE_LAYOUT, savedSourceDescriptors);
      savedSourceDescriptors = null;
    } else {
      graph.removeDataProvider(LayoutKeys.SOURCE_LAYOUT);
    }
    if(savedTargetDescriptors != null) {
      graph.setDataProvider(LayoutKeys.TARGET_LAYOUT, savedTargetDescriptors);
      savedTargetDescriptors = null;
    } else {
      graph.removeDataProvider(LayoutKeys.TARGET_LAYOUT);
    }
    if(edgeLayoutDescriptor != null) {
      graph.setDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY",
              edgeLayoutDescriptor);
      edgeLayoutDescriptor = null;
    } else {
      graph.removeDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    }
    // Runs while edgeFlags is still set; it is nulled only at the end.
    for(EdgeCursor ec = graph.getEdgeCursor(); ec.valid(); ec.next()) {
      Edge edge = ec.current();
      if(edgeFlags.getBoolean(edge)) {
        graph.removeBends(edge);
        PointUtil.clearPoints(graph.getBends(edge));
      }
    }
    graph.removeDataProvider(NodeDataProvider.SEGMENT_KEY);
    edgeFlags = null;
  }

  /**
   * Seeds each group reached by this routing data once: it computes bendCost, then adds the search
   * nodes of the members' candidate segments whose cells do not list the edge's target node.
   */
  protected void setLayoutInfo(RoutingData data) {
    super.setLayoutInfo(data);
    if(!active) {
      return;
    }
    RoutingContext2 ctx = getContext();
    final LayoutGraph graph = ctx.getEdgeInfo();
    DataProvider segments =
      graph.getDataProvider(NodeDataProvider.SEGMENT_KEY);
    if(segments != null) {
      HashSet keySet = new HashSet();
      List groups = new ChainList();
      for(EdgeCursor ec = data.getEdgeCursor(); ec.valid(); ec.next()) {
        EdgeGroup group = (EdgeGroup) segments.get(ec.current());
        // keySet keeps each group once, in the order its first edge appears.
        if(group != null && keySet.add(group)) {
          groups.add(group);
        }
      }
      EdgeRouterSettings settings =
        ctx.getContext().getDefaultSettings();
      for(Object groups1 : groups) {
        EdgeGroup group = (EdgeGroup) groups1;
        if(group.loop) {
          continue;
        }
        if(edgeLayoutDescriptor != null) {
          double max = 0.0d;
          for(Object obj : group.edges) {
            Edge edge = (Edge) obj;
            boolean flag = edgeFlags.getBoolean(edge);
            EdgeRouterSettings s =
                    (EdgeRouterSettings) edgeLayoutDescriptor.get(edge);
            if(s == null) {
              s = settings;
            }
            // Example: a source-grouped edge with minimum 10 and a target-grouped edge with
            // maximum 30 give a bendCost of 30; because max starts at 0, the result is never
            // negative.
            max = Math.max(max, flag ? s.getMaximumLength() :
                    s.getMinimumLength());
          }
          group.bendCost = max;
        }
        for(Object obj : group.edges) {
          Edge edge = (Edge) obj;
          // Edges that already have a layout contribute no nodes.
          if(ctx.getContext().hasLayout(edge, graph)) {
            continue;
          }
          CandidateSegment candidate = data.getSegments().getCandidate(edge);
          if(candidate.group != null) {
            for(Object object : candidate.group.getLayouts()) {
              SearchNode layout = (SearchNode) object;
              // isBlocked looks for the target node in the cell's primary and secondary node
              // lists.
              if(!isBlocked(layout.getCell(), edge.target())) {
                group.addLayout(layout);
              }
            }
          }
        }
        group.loop = true;
      }
    }
  }

  /**
   * Acts only when initialize found a group for the current edge.
   */
  protected void beforeRouting(RoutingData data) {
    if(!active) {
      return;
    }
    if(currentGroup != null) {
      rerouteGroup(data);
    }
  }

  /**
   * Order matters: copies go back out of the lane buckets, their intervals are written to the
   * originals, and only then are endpoints aligned.
   */
  protected void afterRouting(RoutingData data) {
    if(!active) {
      return;
    }
    List groups = collectGroups(data);

    revertCopyLayouts(groups);
    syncLayoutValues(groups);
    alignEndpoints(data, groups);
  }

  /**
   * Returns the distinct groups of the data's edges in first-seen order; ungrouped edges are
   * skipped.
   */
  private List collectGroups(RoutingData data) {
    HashSet set = new HashSet();
    List group = new ChainList();
    LayoutGraph graph = getContext().getEdgeInfo();
    DataProvider segments =
      graph.getDataProvider(NodeDataProvider.SEGMENT_KEY);
    for(EdgeCursor ec = data.getEdgeCursor(); ec.valid(); ec.next()) {
      Edge edge = ec.current();
      if(segments != null && segments.get(edge) != null &&
              set.add(segments.get(edge))) {
        group.add(segments.get(edge));
      }
    }
    return group;
  }

  /**
   * Replaces each recorded copy in a member edge's lane bucket with its original and points the
   * following node's parent at the original, so the chain stays linked.
   */
  private void revertCopyLayouts(List groups) {
    for(Object groups1 : groups) {
      EdgeGroup group = (EdgeGroup) groups1;
      for(Object obj : group.edges) {
        Edge edge = (Edge) obj;
        LaneBucket bucket = getLayoutInfo().getBuckets().getBucket(edge);
        if(bucket != null && copiesByKey.containsKey(bucket)) {
          for(Object object : ((List) copiesByKey.get(bucket))) {
            SearchNode layout = (SearchNode) object;
            SearchNode parent = (SearchNode) originalByCopy.get(layout);
            int index = bucket.indexOf(layout);
            bucket.set(index, parent);
            // The last entry has no successor to relink.
            if(bucket.size() > index + 1) {
              bucket.get(index + 1).setParent(parent);
            }
          }
        }
      }
    }
  }

  /**
   * Carries the interval chosen for each copy back to its original; originals already in the group
   * are untouched.
   */
  private void syncLayoutValues(List groups) {
    for(Object groups1 : groups) {
      EdgeGroup group = (EdgeGroup) groups1;
      List bucketList = group.buckets;
      if(!bucketList.isEmpty()) {
        for(Object object : bucketList) {
          SearchNode layout = (SearchNode) object;
          if(originalByCopy.containsKey(layout)) {
            SearchNode parent = (SearchNode) originalByCopy.get(layout);
            parent.setInterval(layout.getInterval());
          }
        }
      }
    }
  }

  /**
   * For each group, collects the members' lane buckets, falling back to the segment store. It then
   * repeatedly takes the buckets whose first node matches the first bucket's first node and runs a
   * breadth-first RouteSearch over their candidate segments.
   */
  private void alignEndpoints(RoutingData data, List groups) {
    for(Object groups1 : groups) {
      EdgeGroup group = (EdgeGroup) groups1;
      ChainList list = new ChainList();
      for(Object edge1 : group.edges) {
        Edge edge = (Edge) edge1;
        LaneBucket bucket = data.getBuckets().getBucket(edge);
        if(bucket == null) {
          bucket = data.getSegments().getBucket(edge);
        }
        if(bucket != null) {
          list.add(bucket);
        }
      }
      // Each pass keeps at least the first bucket, which becomes the base, so the list shrinks and
      // the loop ends.
      while(!list.isEmpty()) {
        SearchNode baseNode = null;
        ChainList segments = new ChainList();
        ChainList handles = new ChainList();
        for(Object object : list) {
          LaneBucket layout = (LaneBucket) object;
          SearchNode layout1 = layout.get(0);
          if((baseNode != null)) {
            // A bucket joins the base when its first node equals the base, or when it shares the
            // base's cell and the same path-label object and, if labels are set, an overlapping
            // interval.
            if(!baseNode.equals(layout1) && (!baseNode.getCell().equals(
                    layout1.getCell()) || baseNode.getPathLabels() !=
                    layout1.getPathLabels() ||
                    baseNode.getPathLabels() != null &&
                    !baseNode.getInterval().overlaps(layout1.getInterval()))) {
              continue;
            }
          }
          else {
            baseNode = layout1;
          }
          handles.add(layout);
          segments.add(data.getSegments().getCandidate(layout));
        }
        // A single segment needs no alignment.
        if(segments.size() > 1) {
          ChainList chains = new ChainList();
          chains.add(new RouteSearch(segments, 0));
          // Queue: each search handles one depth and returns follow-up searches one level deeper.
          while(!chains.isEmpty()) {
            RouteSearch next =
                    (RouteSearch) chains.remove(0);
            ChainList list1 = next.collectChains();
            if(list1.size() > 0) {
              chains.appendList(list1);
            }
          }
        }
        // Clears directly when all buckets were handled; otherwise removes only the matched ones.
        if(list.size() == handles.size()) {
          list.clear();
        }
        else {
          list.removeAll(handles);
        }
      }
    }
  }

  /**
   * Any node outside a non-empty current group costs the penalty settings' getMinHeight value, so
   * the search favours the group's shared nodes; otherwise there is no extra cost.
   */
  protected double nodePenalty(SearchNode layout) {
    if(currentGroup != null && !currentGroup.buckets.isEmpty() &&
            !currentGroup.bucketSet.contains(layout)) {
      return getLayoutInfo().getSettings().getPenaltySettings().
              getMinHeight();
    }
    return 0;
  }

  /**
   * Offers the current group's nodes as extra candidates.
   */
  protected void setCandidates(List layouts) {
    if(active && currentGroup != null) {
      layouts.addAll(currentGroup.buckets);
    }
  }

  /**
   * Checks each shared node in the current edge's lane bucket against the source range of its
   * routing info. An overlapping node stays in the group; otherwise a new SearchNode is built from
   * the original with that range, recorded in originalByCopy and added to the group in place of
   * the node.
   */
  private void rerouteGroup(RoutingData data) {
    LaneBucket layouts =
      data.getBuckets().getBucket(data.getCurrentEdge());
    if(layouts == null) {
      return;
    }
    ChainList list = new ChainList();
    HashMap map = new HashMap();
    collectCandidates(data, list, map);
    for(Object object : list) {
      SearchNode key = (SearchNode) object;
      SearchNode node = (SearchNode) map.get(key);
      EdgeRoutingInfo info =
              findBendInfo(layouts, node);
      Box2 interval = info.getSourceRange();
      if(interval.overlaps(node.getInterval())) {
        currentGroup.addLayout(node);
      } else {
        SearchNode copy = new SearchNode(key);
        copy.setInterval(interval);
        originalByCopy.put(copy, key);
        currentGroup.removeLayout(node);
        currentGroup.addLayout(copy);
      }
    }
  }

  /**
   * Fills list with the originals of the bucket's nodes that lie outside the source and target
   * cells, and fills map from each original to the node actually in the bucket. It also resets
   * each node's cost to 0 and records the copies it finds under this bucket in copiesByKey.
   */
  private void collectCandidates(RoutingData layout, ChainList list, HashMap map) {
    LaneBucket buckets = layout.getBuckets().getBucket(
            layout.getCurrentEdge());
    if(buckets == null) {
      return;
    }
    for(int i = 0, n = buckets.size(); i < n; i++) {
      SearchNode layout2 = (SearchNode) buckets.get(i);
      layout2.setCost(0);
      GridCell cell = layout2.getCell();
      // Nodes in the source or target cell are left out of group handling.
      if(!(layout.isSourceCell(cell) || layout.isTargetCell(cell))) {
        SearchNode layout1 = (SearchNode) layout2;
        if(originalByCopy.containsKey(layout1)) {
          layout1 = (SearchNode) originalByCopy.get(layout1);
        }
        // Only copies are recorded, keyed by the bucket.
        if(layout2 != layout1) {
          List layouts = (List) copiesByKey.get(buckets);
          if(layouts == null) {
            layouts = new ChainList();
            copiesByKey.put(buckets, layouts);
          }
          layouts.add(layout2);
        }
        map.put(layout1, layout2);
        list.add(layout1);
      }
    }
  }

  /**
   * Looks up the routing info for a node in the bucket's candidate segment; when the node itself
   * has none, it returns the info of the copy recorded for that node in this bucket, or null.
   */
  private EdgeRoutingInfo findBendInfo(
          LaneBucket bucket, SearchNode layout)
  {
    CandidateSegment bend =
            getLayoutInfo().getSegments().getCandidate(bucket);
    EdgeRoutingInfo edgeRoutingInfo = bend.getInfo(layout);
    if(edgeRoutingInfo != null) {
      return edgeRoutingInfo;
    }
    for(Object copiesByKey1 : ((List) copiesByKey.get(bucket))) {
      SearchNode layout1 = (SearchNode) copiesByKey1;
      if(((SearchNode) originalByCopy.
              get(layout1)).equals(layout)) {
        return bend.getInfo(layout1);
      }
    }
    return null;
  }

  /**
   * Turns a path's segments into a parent-linked chain of SearchNodes, one per run of equal cells.
   * Each node after the first gets an EdgeRoutingInfo linking it to its predecessor, with a
   * running index advanced by each info's last index.
   */
  private List buildBendLayouts(Edge edge, List segments) {
    List pathLayouts = new ChainList();
    SearchNode previous = null;
    GridCell last = null;
    int l = 0;
    for(Object segment1 : segments) {
      PathSegment segment = (PathSegment) segment1;
      // Consecutive segments in the same cell collapse into one node.
      if(last != null && segment.getCell() == last) {
        continue;
      }
      last = segment.getCell();
      SearchNode pathLayout = new SearchNode(segment.getCell());
      pathLayout.setParent(previous);
      LabelSide labels = segment.getSide();
      pathLayout.setPathLabels(labels);
      if(previous == null) {
        // The first node's offset is the interval's min for LEFT or TOP labels and its max
        // otherwise.
        double offset = labels == LabelSide.LEFT || labels == LabelSide.TOP ?
                               segment.getInterval().getMin() :
                               segment.getInterval().getMax();
        pathLayout.setInterval(new Box2(segment.getBox(),
                offset, labels.getCode()));
      } else {
        GridCell.Side side = GridCell.Side.fromEdgePosition(labels);
        Box2 prevSegment = segment.getCell().getSegment(side);
        pathLayout.setInterval(new Box2(segment.getBox(),
                prevSegment.getOffset(), prevSegment.getSideCode()));
        // flagC stays set once any earlier step changed side.
        pathLayout.setFlagC(previous.isFlagC() ||
                previous.getPathLabels() != labels);
        EdgeRoutingInfo info =
          new EdgeRoutingInfo(edge, previous.getCell(),
                  previous.getInterval(),
                  pathLayout.getInterval(),
                  previous.getPathLabels(),
                  pathLayout.getPathLabels(), l);
        pathLayout.setNodeInfo(info);
        l += info.getLastIndex();
      }
      previous = pathLayout;
      pathLayouts.add(pathLayout);
    }
    return pathLayouts;
  }

  /**
   * Looks up the group of the edge about to be routed; the caches survive only when it equals the
   * previous edge's group, so copies made for one group never reach another.
   */
  protected void initialize(RoutingData data) {
    super.initialize(data);
    if(!active) {
      return;
    }
    Edge edge = data.getCurrentEdge();
    LayoutGraph graph = getContext().getEdgeInfo();
    currentGroup = (EdgeGroup) graph.getDataProvider(
            NodeDataProvider.SEGMENT_KEY).get(edge);
    if(currentGroup == null || previousGroup == null ||
            !previousGroup.equals(currentGroup))
    {
      clearCaches();
    }
    previousGroup = currentGroup;
  }

  private void clearCaches() {
    originalByCopy.clear();
    copiesByKey.clear();
  }

  /**
   * True when the node appears in either node list stored on the cell; a missing list counts as
   * empty.
   */
  private boolean isBlocked(GridCell cell, Node source) {
    List nodes = getPrimaryList(cell);
    if(nodes != null && nodes.contains(source)) {
      return true;
    }
    nodes = getSecondaryList(cell);
    return nodes != null && nodes.contains(source);
  }

  private List getSecondaryList(GridCell cell) {
    return (List) cell.get(DataKeys.SECONDARY_NODES);
  }

  private List getPrimaryList(GridCell cell) {
    return (List) cell.get(DataKeys.PRIMARY_NODES);
  }

  /**
   * Edge settings for grouped edges: the minimum length is the group's shared bendCost, and the
   * maximum is the delegate's minimum for target-grouped edges and the delegate's maximum
   * otherwise. The remaining getters and setters shown forward to the delegate.
   */
  private class DelegatingEdgeCost extends EdgeRouterSettings {
    private final EdgeRouterSettings delegate;
    private final boolean useMinimum;
    private final EdgeGroup group;

    DelegatingEdgeCost(EdgeRouterSettings delegate, Edge edge,
                       boolean useMinimum) {
      this.delegate = delegate;
      this.useMinimum = useMinimum;
      // Reads the group through SEGMENT_KEY, so that provider must be installed first.
      this.group = (EdgeGroup) getContext().getEdgeInfo().
              getDataProvider(NodeDataProvider.SEGMENT_KEY).get(edge);
    }

    public double getMinimumLength() {
      return group.bendCost;
    }

    public double getMaximumLength() {
      if(useMinimum) {
        return delegate.getMinimumLength();
      } else {
        return delegate.getMaximumLength();
      }
    }

    public double getMinimumSpacing() {
      return delegate.getMinimumSpacing();
    }

    public double getBendSpacing() {
      return delegate.getBendSpacing();
    }

    public byte getStyle() {
      return delegate.getStyle();
    }

    public LayoutSettings getPenaltySettings() {
      return delegate.getPenaltySettings();
    }

    public void setMinimumSpacing(double v) {
      delegate.setMinimumSpacing(v);
    }

    public void setBendSpacing(double v) {
      delegate.setBendSpacing(v);
    }

    public void setStyle(byte r) {
      delegate.setStyle(r);
    }

    public void setPenaltySettings(LayoutSettings s) {
      delegate.setPenaltySettings(s);
    }
  }

  /**
   * Clusters candidate segments whose ranges at one depth match or overlap, picks clusters
   * greedily by cost, joins each picked cluster into a CandidateGroup and starts a search one
   * depth deeper for the candidates that continue.
   */
  class RouteSearch {

    final List candidates;
    final int depth;
    final HashSet seenOffsets = new HashSet();
    /**
     * Taken from the first candidate only and used for every feasibility test at this depth.
     */
    final boolean reversed;

    RouteSearch(List candidates, int depth) {
      this.candidates = candidates;
      this.depth = depth;
      this.reversed = ((CandidateSegment) candidates.get(0)).
                                            getSegment(depth).isReversed();
    }

    /**
     * First maps each candidate to the handles of all clusters containing it, then repeatedly
     * removes the cheapest cluster and commits it; the returned searches are deeper levels.
     */
    ChainList collectChains() {
      ChainList list = new ChainList();
      ChainList list1 = sortedCandidates();
      HashMap map = new HashMap();
      partitionSegments:
      for(Handle handle = list1.first(); handle != null; handle = handle.next()) {
        RouteCluster segment = (RouteCluster) handle.getValue();
        segment.computeCost();
        Iterator members = segment.members.iterator();
        // Visits every member; the labelled continue moves to the next cluster once the iterator
        // is exhausted.
        do {
          if(!members.hasNext()) {
            continue partitionSegments;
          }
          CandidateSegment candidate = (CandidateSegment) members.next();
          if(map.containsKey(candidate)) {
            ((List) map.get(candidate)).add(handle);
            continue;
          }
          List list3 = new ChainList();
          map.put(candidate, list3);
          list3.add(handle);
        } while(true);
      }

      // always take the cheapest remaining cluster until none is left
      while(list1.size() > 0) {
        Handle handle = cheapestEntry(list1);
        RouteCluster segment = (RouteCluster) handle.getValue();
        list1.removeHandle(handle);
        RouteSearch search = findChain(segment, list1, map);
        if(search != null) {
          list.add(search);
        }
      }

      return list;
    }

    /**
     * Commits one cluster: with two or more members, their segments at this depth join a new
     * CandidateGroup and matching routing infos point at it. The members are then removed from
     * every other cluster, and clusters left empty are dropped. Returns a deeper search only when
     * at least two members have another level.
     */
    private RouteSearch findChain(RouteCluster segment, ChainList set, HashMap map) {
      HashSet set2 = new HashSet();
      List list1 = new ChainList();
      ChainList list2 = new ChainList();
      List list3 = new ChainList();
      CandidateGroup group = new CandidateGroup(segment.direction, list3);
      for(Iterator mem = segment.members.iterator(); mem.hasNext();) {
        CandidateSegment candidate = (CandidateSegment) mem.next();
        MultiSegmentEdge seg = candidate.getSegment(depth);
        // A single-member cluster forms no group but is still removed from competing clusters.
        if(segment.members.size() > 1) {
          list3.add(seg);
          seg.propagateOwner(group);
          for(Object seg1 : candidate.getRoutingInfos()) {
            EdgeRoutingInfo info = (EdgeRoutingInfo) seg1;
            // Source items match this depth by the info's level and target items by its index.
            if(info.getSourceRange() != null && info.getLevel() == depth) {
              info.setSourceItem(group);
            }
            if(info.getTargetRange() != null &&
                    info.getIndex() == depth)
            {
              info.setTargetItem(group);
            }
          }
          if(candidate.getLevelCount() > depth + 1) {
            list2.add(candidate);
          }
        }
        for(Object object : (List) map.get(candidate)) {
          Handle itemHandle = (Handle) object;
          RouteCluster entry = (RouteCluster) itemHandle.getValue();
          if(entry != segment && set2.add(itemHandle)) {
            list1.add(itemHandle);
          }
        }
      }
      if(group.getCandidates().size() > 0)
        group.mergeCandidates();
      for(Object list11 : list1) {
        Handle itemHandle = (Handle) list11;
        RouteCluster entry = (RouteCluster) itemHandle.getValue();
        // removeMembers recomputes the cost of a cluster that keeps members, so the next
        // cheapestEntry sees updated values.
        if(entry.removeMembers(segment.members)) {
          set.removeHandle(itemHandle);
        }
      }

      if(list2.size() > 1) {
        return new RouteSearch(list2, depth + 1);
      }
      return null;
    }

    /**
     * Splits the candidates by whether their side at this depth matches the first candidate's,
     * sorts each part by range start ascending and then by end descending, and clusters and
     * combines them. Example: [2,3], [0,5] and [0,8] sort to [0,8], [0,5], [2,3].
     */
    private ChainList sortedCandidates() {
      ChainList list = new ChainList();
      ChainList list2 = new ChainList();
      LabelSide edgePosition = null;
      for(Object candidate1 : candidates) {
        CandidateSegment candidate = (CandidateSegment) candidate1;
        LabelSide edgePosition2 = candidate.getSegment(depth).getSide();
        if(edgePosition == null) {
          edgePosition = edgePosition2;
        }
        if(edgePosition == edgePosition2) {
          list.add(candidate);
          continue;
        }
        list2.add(candidate);
      }

      Comparator comparator = new Comparator() {
        public int compare(Object ad, Object bd) {
          CandidateSegment a = (CandidateSegment) ad;
          CandidateSegment b = (CandidateSegment) bd;
          Interval rangeA = a.getSegment(depth).getRange();
          double min1 = rangeA.getMin();
          Interval rangeB = b.getSegment(depth).getRange();
          double min2 = rangeB.getMin();
          if(min1 < min2) {
            return -1;
          }
          if(min1 > min2) {
            return 1;
          }
          double max1 = rangeA.getMax();
          double max2 = rangeB.getMax();
          if(max1 > max2) {
            return -1;
          }
          if(max1 < max2) {
            return 1;
          }
          return 0;
        }
      };
      list.sortWith(comparator);
      list2.sortWith(comparator);
      return combineChains(mergeBends(list), mergeBends(list2));
    }

    /**
     * Groups runs of equal ranges (within tolerance) into clusters, then compares each cluster
     * with every earlier one. A strict overlap folds the earlier cluster's members in. A near
     * overlap adds a cluster for the intersection unless the clusters right after this one that
     * cover the intersection already include one with that range.
     */
    private ChainList mergeBends(ChainList set) {
      ChainList list = new ChainList();
      PolylineEdgeRouter.RouteSearch.RouteCluster
      last = null;
      CandidateSegment candidate;
      for(ElementCursor ec = set.cursor(); ec.valid(); ec.next()) {
        candidate = (CandidateSegment) ec.current();
        if(last == null || !last.direction.
                equalsWithTolerance(candidate.getSegment(depth).getRange()))
        {
          last = new PolylineEdgeRouter.RouteSearch.RouteCluster(candidate);
          list.add(last);
        } else {
          last.addMember(candidate);
        }
      }

      for(Handle first = list.first(); first != null;
          first = first.next()) {
        PolylineEdgeRouter.RouteSearch.RouteCluster cluster =
        (PolylineEdgeRouter.RouteSearch.RouteCluster)first.getValue();
        Interval firstOffset = cluster.direction;

        Handle second = list.first();
        while(true) {
          if(second != first) {
            PolylineEdgeRouter.RouteSearch.RouteCluster cluster1 =
                    (PolylineEdgeRouter.RouteSearch.RouteCluster)second.getValue();
            Interval secondOffset = cluster1.direction;

            if(firstOffset.overlapsStrictly(secondOffset)) {
              cluster.addAllMembers(cluster1.members);
            } else {
              if(firstOffset.overlapsWithTolerance(secondOffset, EPSILON)) {
                Interval intersection = Interval.intersection(
                        firstOffset, secondOffset);
                boolean flag = false;

                Handle hn;
                for(hn = first.next();
                    hn != null; hn = hn.next())
                {
                  Interval layout =
                            ((PolylineEdgeRouter.RouteSearch.RouteCluster)
                                    hn.getValue()).direction;
                  // Stops at the first later cluster that starts after the intersection or ends
                  // before it.
                  if(layout.getMin() > intersection.getMin() + EPSILON ||
                          (layout.getMax() < intersection.getMax() - EPSILON))
                  {
                    break;
                  }
                  if(layout.equalsWithTolerance(intersection)) {
                    flag = true;
                    break;
                  }
                }
                if(!flag) {
                  PolylineEdgeRouter.RouteSearch.RouteCluster layout1 =
                    new PolylineEdgeRouter.RouteSearch.RouteCluster(
                            cluster, cluster1, intersection);
                  // If the scan ran past the end, the new cluster goes to the front of the list.
                  if(hn == null) {
                    list.addFirst(layout1);
                  } else {
                    list.insertBefore(layout1, hn);
                  }
                }
              }
            }
          } else {
            break;
          }
          second = second.next();
        }
      }
      return list;
    }

    /**
     * Matches each second-side cluster, last to first, against the first-side clusters, last to
     * first. Equal ranges merge into the first-side cluster, a strict overlap by the second-side
     * cluster absorbs the other and is kept, and near overlaps add intersection clusters not seen
     * before. The first side's clusters are appended after the results.
     */
    private ChainList combineChains(ChainList list1, ChainList list2) {
      ChainList list = new ChainList();

      for(Handle local2 = list2.last();
          local2 != null; local2 = local2.prev()) {
        RouteCluster local2Segment = (RouteCluster) local2.getValue();
        Interval localDir = local2Segment.direction;

        Handle global2 = list1.last();
        do {
          if(global2 != null) {
            RouteCluster global2Segment = (RouteCluster) global2.getValue();
            Interval globalDir = global2Segment.direction;

            if(globalDir.equalsWithTolerance(localDir)) {
              global2Segment.mergeFrom(local2Segment);
              break;
            }
            if(localDir.overlapsStrictly(globalDir)) {
              local2Segment.addAllMembers(global2Segment.members);
              list.add(local2Segment);
              break;
            }
            if(globalDir.overlapsStrictly(localDir)) {
              global2Segment.addAllMembers(local2Segment.members);
            } else if(globalDir.overlapsWithTolerance(localDir, EPSILON)) {
              Interval i2 = Interval.intersection(globalDir, localDir);
              if(!seenOffsets.contains(i2)) {
                list.add(new RouteCluster(global2Segment, local2Segment, i2));
              }
            }
            global2 = global2.prev();
            if(global2 != null) {
              continue;
            }
            // Reached only when every first-side cluster was tried without a stopping match.
            list.add(local2Segment);
          }
          break;
        } while(true);
      }
      list.appendList(list1);
      return list;
    }

    /**
     * Linear scan; on equal costs the earliest handle wins.
     */
    private Handle cheapestEntry(ChainList list) {
      double min = Double.MAX_VALUE;
      Handle bestHandle = null;
      Handle handle = list.first();
      while(handle != null) {
        double v = ((RouteCluster) handle.getValue()).getCost();
        if(v < min) {
          min = v;
          bestHandle = handle;
        }
        handle = handle.next();
      }
      return bestHandle;
    }

    /**
     * A set of candidates sharing one range at this depth; members keeps order and memberSet
     * prevents duplicates.
     */
    class RouteCluster {

      ChainList members;
      Set memberSet;
      Interval direction;
      double cost;

      RouteCluster(CandidateSegment candidate) {
        members = new ChainList();
        memberSet = new HashSet();
        members.add(candidate);
        memberSet.add(candidate);
        direction = candidate.getSegment(depth).getRange();
        // Each range created is recorded, so combineChains does not add a second cluster for an
        // intersection already seen.
        seenOffsets.add(direction);
      }

      RouteCluster(RouteCluster a, RouteCluster b, Interval range) {
        members = new ChainList(a.members);
        memberSet = new HashSet(a.memberSet);
        addAllMembers(b.members);
        direction = range;
        seenOffsets.add(direction);
      }

      public void addMember(CandidateSegment candidate) {
        if(memberSet.add(candidate)) {
          members.add(candidate);
        }
      }

      public void addAllMembers(ChainList list) {
        for(Object local1 : list) {
          CandidateSegment local1Member =
                  (CandidateSegment) local1;
          addMember(local1Member);
        }
      }

      /**
       * Unlike addAllMembers, this appends without checking memberSet first.
       */
      public void mergeFrom(RouteCluster other) {
        members.appendList(other.members);
        memberSet.addAll(other.memberSet);
      }

      public double getCost() {
        return cost;
      }

      /**
       * The cost is a crossing term plus an infeasibility term plus a mean distance term. The
       * crossing term is (candidates/members - 1) * 5: with 6 candidates and 2 members it is 10,
       * and with every candidate in the cluster it is 0. Each member with a non-zero range adds
       * its distance to the cluster range, measured from its min for direction -1 or its max for
       * direction 1, divided by its length.
       */
      private void computeCost() {
        double m = members.size();
        double f = (candidates.size() / m - 1) * CROSSING_WEIGHT;
        double r = getContext().getContext().getOverlapTester() != null &&
                !getContext().getContext().getOverlapTester().isFeasible(
                        direction, reversed)
                ? UNIT_WEIGHT : 0;
        double p = 0;
        for(Iterator iterator = members.iterator();
            iterator.hasNext(); )
        {
          CandidateSegment candidate = (CandidateSegment) iterator.next();
          MultiSegmentEdge member = candidate.getSegment(depth);
          Interval range = member.getRange();
          if(range.getLength() == 0) {
            continue;
          }
          // This local shadows the field, which is reached as this.direction.
          byte direction = member.getDirection();
          if(direction == -1) {
            p += this.direction.distanceTo(range.getMin()) / range.getLength();
          }
          if(direction != 1) {
            continue;
          }
          p += this.direction.distanceTo(range.getMax()) / range.getLength();
        }
        cost = f + r + p / members.size();
      }

      /**
       * Returns true when no member is left, so the caller drops the cluster; otherwise updates
       * the set and recomputes the cost.
       */
      public boolean removeMembers(ChainList list) {
        members.removeAll(list);
        if(members.size() == 0) {
          return true;
        }
        memberSet.removeAll(list);
        computeCost();
        return false;
      }
    }
  }

}
