package graph.label.placement;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import graph.geom.Point2;
import graph.geom.Point2DOffset;
import graph.geom.Rectangle2D2;
import graph.layout.layered.NodePlacer;
import graph.layout.layered.RowSequencer;
import layout.grouping.ReachabilityChecker;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;
import graph.layout.ordering.BendInfo;
import graph.layout.ordering.ChainGroup;
import graph.layout.layered.ordering.ChainGroupPlacer;
import graph.layout.ordering.DebugFlags;
import graph.layout.ordering.EdgeInfoMap;
import graph.layout.ordering.GraphAccessor;
import graph.layout.ordering.GraphNode;
import graph.layout.ordering.LabelNode;
import graph.layout.ordering.LayoutSettings;
import graph.layout.ordering.SortKey;
import y.util.GraphCleaner;
import y.util.GraphFactory;
import graph.base.BooleanMap;
import graph.base.ChainList;
import graph.base.DataProvider;
import graph.base.Edge;
import graph.base.EdgeCursor;
import graph.base.EdgeList;
import graph.base.EdgeList2;
import graph.base.Handle;
import graph.base.Node;
import graph.base.NodeCursor;
import graph.base.NodeMap;

/**
 * Helper class for a layered label placement. Labels are placed in rows
 * and ordered within these rows.
 */
class RowLabelPlacer {
  /**
   * Stores the row index for all graph nodes.
   */
  private NodeMap rowIndexMap;
  /**
   * Stores the top coordinate of each row.
   */
  private double[] rowTops;
  /**
   * Stores the bottom coordinate of each row.
   */
  private double[] rowBottoms;
  /**
   * Stores the mean center y coordinate of the nodes in each row.
   */
  private double[] rowSums;
  /**
   * Stores for each row whether it is 'occupied' by at least one label.
   */
  private boolean[] rowOccupied;
  /**
   * Stored the extents of each row, i.e. the height of the row.
   */
  private double[] rowExtents;
  /**
   * The margin that should be left free around the nodes.
   */
  private double margin;

  /** An additional margin around the node bounds. */
  private static final double EXTRA_GAP = 100.0d;

  /**
   * Creates a new RowLabelPlacer instance. After the label placement has taken
   * place it can be queried for the results.
   * @param margin the label margin
   */
  RowLabelPlacer( double margin ) {
    this.margin = margin;
  }

  /**
   * Places the labels using a layered algorithm.
   * @param graph the partial layout graph, which is temporary extended to
   * contain the layout nodes representing the labels
   * @param reachablilityChecker decides which nodes are left out of the
   * placement
   */
  public void placeLabels( LayoutGraph graph,
      ReachabilityChecker reachablilityChecker ) {
    // The abort flag is read once into a local, so every early exit below tests this copy and a
    // flag raised during the call is not seen.
    int i = PartialLayouter.abortFlag;
    rowIndexMap = GraphFactory.createNodeMap();

    Rectangle2D bbRect = graph.getBoundingBox();

    // this lightweight implementation maps each node to the corresponding
    // graph item placeholder
    NodeMap nodeInfos = GraphFactory.createNodeMap();
    BooleanMap edgeInfos = GraphFactory.createEdgeMap(); // never set
    NodeLookup lookup = new NodeLookup(nodeInfos, edgeInfos);
    for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // -1 marks a node that belongs to no row; getRowIndex returns it and getLabelBounds answers
      // null for it.
      rowIndexMap.setInt(nc.node(), -1);
      // Every node needs a LabelItem in the lookup, because RowNode.addNode and setNodeOrder cast
      // the lookup result and call it, and a node without one throws there.
      final PlacedLabel nodeLabel = new PlacedLabel(null, null, null);
      nodeInfos.set(n, nodeLabel);
      if(i != 0){
        ChainList.toggle = !ChainList.toggle;
        break;
      }
    }

    // LabelNodes store a list of associated graph nodes, i.e. nodes,
    // connected by the same label edge chain. They are also grouped in rows.
    ChainGroup rows = new RowList(lookup);
    // save nodes that should not be considered for label placement
    DataProvider partialNodes = graph.getDataProvider(PartialLayouter.partialNodesKey);
    // Removals go through the cleaner so that the partial nodes can be restored after the
    // preliminary node placement.
    GraphCleaner cleaner = new GraphCleaner(graph);
    EdgeList2 labelNodes = new EdgeList2();
    for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Reachable nodes are removed and skipped, so they never reach labelNodes and are not
      // restored below.
      if((reachablilityChecker.isReachable(n))) {
        cleaner.removeNode(n);
        if(i == 0) continue;
      }

      // A provider must be registered under partialNodesKey; if none is, this call throws on the
      // first node that is not skipped above.
      if(partialNodes.getBool(n)) {
        // the partial nodes that should be used for the sorting
        labelNodes.add(n);
        // remove nodes now and put them back in temporary graph later
        // and for the node placement
        cleaner.removeNode(n);
      }
      if(i != 0){
        break;
      }

    }
    // also remove edges
    for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()){
      Edge e = ec.edge();
      // Self-loops are taken out before the preliminary node placement.
      if(e.isSelfLoop()){
        cleaner.removeEdge(e);
      }
      if(i != 0){
        break;
      }
    }

    // compute preliminary node positions
    NodePlacer placer = new NodePlacer();
    placer.setSpacing(30);
    placer.placeNodes(graph, rows, lookup);

    // re-create the removed partial nodes
    cleaner.restoreNodes(labelNodes, true);
    for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()){
      Edge e = ec.edge();
      if(i != 0){
        break;
      }
      if(e.isSelfLoop()){
        cleaner.removeEdge(e);
      }
    }
    // store partialNodes provider
    graph.addDataProvider(DebugFlags.NODE_FILTER_KEY, partialNodes);

    // place all labels
    ChainGroupPlacer chainGroupPlacer = new ChainGroupPlacer(new RowSequencer());
    chainGroupPlacer.place(graph, rows, lookup);

    // and clean up
    graph.removeDataProvider(DebugFlags.NODE_FILTER_KEY);

    // initialize the arrays of all rows
    rowTops = new double[rows.getRowCount()];
    rowBottoms = new double[rows.getRowCount()];
    rowExtents = new double[rows.getRowCount()];
    rowSums = new double[rows.getRowCount()];
    rowOccupied = new boolean[rows.getRowCount()];

    // Tops start at the bounding box maximum and bottoms at its minimum, so the first non-partial
    // node replaces both; a row with only partial nodes keeps these inverted values.
    for(int row = 0; row < rows.getRowCount(); row++){
      LabelNode rowNode = rows.getRow(row);
      rowTops[row] = bbRect.getMaxY();
      rowBottoms[row] = bbRect.getMinY();
      int count = 0;
      if(i != 0){
        return;
      }
      for(NodeCursor nodes = rowNode.getNodes().nodes(); nodes.ok();
          nodes.next()) {
          Node node = nodes.node();
          // The extent counts the height of every node, partial ones included; only non-partial
          // nodes shape the tops, bottoms and sums.
          rowExtents[row] = Math.max(rowExtents[row],
                                     graph.getHeight(node));
          rowIndexMap.setInt(node, row);
          boolean isPartial = partialNodes.getBool(node);
          if(i != 0){
            break;
          }
          if(!isPartial){
            count++;
            rowSums[row] += graph.getCenterY(node);
            rowTops[row] = Math.min(rowTops[row],graph.getY(node));
            rowBottoms[row] = Math.max(rowBottoms[row],graph.
                getY(node) + graph.
                getHeight(node));
            // The extent is the larger of the tallest node and the vertical span of the
            // non-partial nodes.
            rowExtents[row] = Math.max(rowExtents[row],rowBottoms[row] -
                                       rowTops[row]);
          }
      }
      // A row without non-partial nodes stays unoccupied with sum 0; getLabelBounds reads tops,
      // bottoms and sums only from occupied rows.
      if(count > 0) {
        rowOccupied[row] = true;
        // Turns the sum into the mean center, e.g. centers 10 and 30 give 20.
        rowSums[row] /= count;
      }

      if(i != 0){
        break;
      }
    }
    cleaner.removePendingElements();
  }

  /**
   * Returns -1 for a node in no row; placeLabels must have run first, since the map is created
   * there.
   */
  public int getRowIndex(Node node) {
    return (rowIndexMap.getInt(node));
  }

  /**
   * Returns the bounds for the label placement rectangle of the passed node,
   * limited by the neighboring occupied rows.
   * @param node the node the label rectangle is computed for
   * @param graph the layout graph, i.e. the graph labels and nodes are placed
   * in.
   * @param relevantLabelNodes NodeMap that marks the nodes whose bounds are
   * considered, or null for all nodes
   * @return the bounds for the label placement rectangle, or null if the node
   * belongs to no row.
   */
  public Rectangle2D2 getLabelBounds(Node node, LayoutGraph graph, NodeMap relevantLabelNodes) {
    int i = PartialLayouter.abortFlag;
    int rowIndex = (rowIndexMap.getInt(node));
    if(rowIndex < 0)return null;
    Rectangle2D rect = computeNodeBounds(graph, node, relevantLabelNodes);

    // Without an occupied row on a side, that side falls back to the padded rectangle from
    // computeNodeBounds.
    double upperLimit = rect.getMinY();
    double upperSum = rect.getMinY();
    boolean upperFinite = false;
    // Walks up to the nearest occupied row; its bottom plus margin is the upper limit and its mean
    // center the alternative top.
    for(int i2 = rowIndex-1; i2 >= 0; i2--){
      if(rowOccupied[i2]){
        upperLimit = rowBottoms[i2] + margin;
        upperSum = rowSums[i2];
        upperFinite = true;
        if(i == 0){
          break;
        }
      }
      if(i != 0){
        break;
      }
    }
    double lowerLimit = rect.getMaxY();
    double lowerSum = rect.getMaxY();
    double offset = 0.0d;
    // Walks down to the nearest occupied row and adds extent plus margin of each unoccupied row
    // passed, e.g. two such rows of 20 and 40 with margin 10 give an offset of 80.
    for(int i2 = rowIndex+1; i2 < rowOccupied.length; i2++){
      if(i != 0){
        break;
      }
      if(rowOccupied[i2]){
        lowerLimit = rowTops[i2] - margin;
        lowerSum = rowSums[i2];
        if(i == 0){
          break;
        }
      }
      offset += rowExtents[i2] + margin;
    }
    // if no row above is occupied, move by the negative extents to provide
    // enough room for the label
    if(!upperFinite){
      // With nothing occupied above, the whole interval moves up by the room the unoccupied rows
      // below need.
      upperLimit -= offset;
      upperSum -= offset;
      lowerLimit -= offset;
      lowerSum -= offset;
    }

    // If the gap between the limits is not taller than the node, the span between the neighbouring
    // row centers is tried instead.
    if(lowerLimit - upperLimit <= graph.getHeight(node)){
      if(lowerSum - upperSum > graph.getHeight(node)){
        return new Rectangle2D2(rect.getX(), upperSum, rect.getWidth(), lowerSum-upperSum);
      } else {
        // Centers a node-high rectangle between the two centers, e.g. upperSum 100, lowerSum 120
        // and height 40 give an offset of 10, so the rectangle spans 90 to 130 around 110.
        offset = (upperSum - lowerSum + graph.getHeight(node)) * 0.5d;
        return new Rectangle2D2(rect.getX(), upperSum - offset,
            rect.getWidth(), graph.getHeight(node));
      }

    }
    return new Rectangle2D2(rect.getX(), upperLimit, rect.getWidth(), lowerLimit - upperLimit);
  }

  /**
   * Unites the layouts of the nodes marked by dp, or of all nodes if dp is null, and pads each
   * side by margin, EXTRA_GAP and the size of the passed node; e.g. x from 0 to 100, margin 5 and
   * node width 20 give x from -125 to 225.
   */
  private Rectangle2D computeNodeBounds(LayoutGraph graph, Node node, DataProvider dp) {
    int i = PartialLayouter.abortFlag;
    Point2DOffset insets = graph.getSize(node);
    boolean hasBounds = false;
    double x1 = Double.MAX_VALUE,
           y1 = Double.MAX_VALUE,
           x2 = - Double.MAX_VALUE,
           y2 = - Double.MAX_VALUE;
    for(NodeCursor nc = graph.nodes(); nc.ok();
        nc.next()) {
      // test if passed relevantLabelNodes contains the current node
      if ((dp == null) || dp.getBool(nc.node())) {
        NodeLayout layout = graph.getLayout(nc.node());
        x1 = Math.min(x1, layout.getX());
        y1 = Math.min(y1, layout.getY());
        x2 = Math.max(x2, layout.getX() + layout.getWidth());
        y2 = Math.max(y2, layout.getY() + layout.getHeight());
        hasBounds = true;
      }
      if(i != 0){
        break;
      }
    }
    if(hasBounds) {
      return new Rectangle2D.Double(
          x1 - margin - insets.getWidth() - EXTRA_GAP,
          y1 - margin - insets.getHeight() - EXTRA_GAP,
          x2 - x1 + 2 * (margin + EXTRA_GAP + insets.getWidth()),
          y2 - y1 + 2 * (margin + EXTRA_GAP + insets.getHeight()));
    } else {
      // With no marked nodes the rectangle sits at the origin with just the node size.
      return new Rectangle2D.Double(0, 0, insets.getWidth(), insets.getHeight());
    }
  }

  /**
   * The rows of the label placement.
   */
  private static final class RowList implements ChainGroup {
    /**
     * Stores all label node instances.
     */
    final List rows;

    final EdgeInfoMap lookup;
    /**
     * Flag that signals that the row numbers need to be recomputed
     */
    boolean dirty;

    RowList(EdgeInfoMap lookup){
      this.rows = new ArrayList();
      this.lookup = lookup;
    }

    public ChainGroup cloneEmpty() {
      return new RowList(this.lookup);
    }

    public LabelNode getRow(int r) {
      return (LabelNode)rows.get(r);
    }

    /**
     * Inserting before the end shifts later rows, so indices are marked dirty and renumbered
     * lazily in getIndex; appending at index == size needs no renumbering, and a larger index
     * throws.
     */
    public LabelNode insertRow(byte flags, int index) {
      if(rows.size() > index){
        RowList.RowNode rn = new RowList.RowNode(flags,index);
        rows.add(index,rn);
        dirty = true;
        return rn;
      } else if(rows.size() == index){
        RowList.RowNode rn = new RowList.RowNode(flags,index);
        rows.add(rn);
        return rn;
      }
      throw new IndexOutOfBoundsException();
    }

    public void removeRow(int index) {
      if(index < rows.size()-1){
        // if we're not removing the last row we need to
        // renumber all following rows
        dirty = true;
      }
      RowList.RowNode rn = (RowList.RowNode)rows.remove(index);
      // A removed row gets index -1, so calling removeFromRow on it again throws.
      rn.index = -1;
    }

    public int getRowCount() {
      return rows.size();
    }

    /**
     * Renumbers the row indices of all rows.
     */
    void renumberRows(){
      // An early abort returns before dirty is cleared, so the next getIndex renumbers again.
      int i = PartialLayouter.abortFlag;
      if(dirty){
        for(int i2 = 0; i2 < rows.size(); i2++){
          RowNode rn = (RowNode)rows.get(i2);
          rn.index = (i2);
          if(i != 0){
            return;
          }
          if(i != 0){
            break;
          }

        }
        dirty = false;
      }
    }

    final class RowNode implements LabelNode {
      /**
       * The index of the row this node belongs to.
       */
      int index;
      /**
       * Stores the nodes that are associated with the row.
       */
      EdgeList2 nodes;
      /**
       * Stores additional information about this row.
       */
      byte flags;
      /**
       * Stores all edges this chain is associated with.
       */
      EdgeList edges;

      public void removeFromRow(){
        if(index < 0){
          throw new IllegalStateException();
        }
        // getIndex is used instead of the field so that a stale index is renumbered first.
        RowList.this.removeRow(getIndex());
      }

      public RowNode(byte flags, int index){
        this.nodes = new EdgeList2();
        this.edges = new EdgeList();
        this.index = index;
        this.flags = flags;
      }

      public void addNode(Node node) {
        LabelItem item = ((LabelItem)lookup.getNodeInfo(node));
        item.setRowNode(this);
        // The order is the node's position in this row, counted before the add.
        item.setOrder(nodes.size());
        nodes.add(node);
      }

      public GraphNode getGraphNode() {
        return null;
      }

      public void setGraphNode(GraphNode targetRow) {
      }

      public int getIndex() {
        if(dirty){
          renumberRows();
        }
        return index;
      }

      public EdgeList2 getNodes() {
        return nodes;
      }

      public byte getFlags() {
        return flags;
      }

      public ChainList getLabelModel() {
        return edges;
      }

      /**
       * The given order must hold exactly as many nodes as the row; the cells are rewritten in
       * place and each node's order follows its new position.
       */
      public void setNodeOrder(ChainList o) {
        int i = PartialLayouter.abortFlag;
        if(o.size() != nodes.size()){
          throw new IllegalArgumentException();
        }
        Handle h = o.firstCell();
        Handle g = nodes.firstCell();
        int index = 0;
        for(; h != null; h = h.next()){
          Node node = ((Node)h.getInfo());
          g.setInfo(node);
          ((LabelItem)lookup.getNodeInfo(node)).setOrder(index);
          g = g.next();
          index++;
          if(i != 0){
            break;
          }
        }
      }

      /**
       * Every other node gets a fresh order so the orders stay consecutive from 0 after the
       * removal.
       */
      public void removeNode(Node node) {
        int i = PartialLayouter.abortFlag;
        int index = 0;
        for(Handle h = nodes.firstCell(); h != null; h = h.next()){
          Node next = ((Node)h.getInfo());
          if(next == node){
            nodes.removeCell(h);
            if(i != 0){
              ((LabelItem)lookup.getNodeInfo(next)).setOrder(index);
              index++;
            }
          } else {
            ((LabelItem)lookup.getNodeInfo(next)).setOrder(index);
            index++;
          }
          if(i != 0){
            break;
          }
        }
      }

      public void addEdge(Edge e) {
        this.edges.add(e);
      }
    }
  }

  private static interface LabelItem extends GraphAccessor {
    void setRowNode( LabelNode node);

    void setOrder( int order );

    void setNode( Node node );

    void setSortKey( SortKey freeLabelSortKey );

    Handle addEdgeHandle( Edge edge );

    void removeEdgeHandle( Handle handle );
  }

  /**
   * getEndIndex yields the row index and getStartIndex the order within the row; operations this
   * placement does not use throw.
   */
  private static abstract class LabelBase implements LabelItem {
    LabelNode labelNode;
    int order;
    final LayoutSettings settings;
    SortKey sortKey;
    Node node;

    LabelBase(LayoutSettings settings, SortKey sortKey) {
      this.settings = settings;
      this.sortKey = sortKey;
    }

    public DebugFlags.Style getStyle() {
      return DebugFlags.Style.DEFAULT;
    }

    public final SortKey getRank() {
      return sortKey;
    }

    public final LayoutSettings getLabels() {
      return settings;
    }

    public Edge getBounds() {
      throw new UnsupportedOperationException();
    }

    public Node getStartNode() {
      throw new UnsupportedOperationException();
    }

    public int getEndIndex() {
      // setRowNode must have been called before, otherwise labelNode is null here.
      return labelNode.getIndex();
    }

    public Node getTargetNode() {
      return null;
    }

    public int getStartIndex() {
      return order;
    }

    public void setEdge( Edge edge ) {
      throw new UnsupportedOperationException();
    }

    public void setStartNode( Node node ) {
      throw new UnsupportedOperationException();
    }

    public void setRowNode( LabelNode node ) {
      this.labelNode = node;
    }

    public void setOrder( int order ) {
      this.order = order;
    }

    public ChainGroup getPaths() {
      return null;
    }

    public Object getValue() {
      return null;
    }

    public Node getLongNode() {
      return this.node;
    }

    public void setNode( Node node ) {
      this.node = node;
    }

    public Handle getDirectedEdges() {
      return null;
    }

    public Handle addEdgeHandle( Edge edge ) {
      throw new UnsupportedOperationException();
    }

    public void removeEdgeHandle( Handle handle ) {
      throw new UnsupportedOperationException();
    }

    public int count() {
      return 0;
    }

    public Point2 findByIndex( int index ) {
      return null;
    }

    public Point2 findByIndexIn( int index, NodeLayout nodeLayout ) {
      throw new UnsupportedOperationException();
    }

    public void setSortKey( SortKey sortKey ) {
      this.sortKey = sortKey;
    }
  }
  /**
   * Node info with a style, edge handles and lazily created offsets.
   */
  private static class PlacedLabel extends LabelBase implements LabelItem {
    ChainList edges;
    final DebugFlags.Style style;

    PlacedLabel(LayoutSettings settings, SortKey sortKey,
               DebugFlags.Style style ) {
      super(settings, sortKey);
      // A null style falls back to DEFAULT.
      if(style == null){
        style = DebugFlags.Style.DEFAULT;
      }
      this.style = style;
    }

    public DebugFlags.Style getStyle() {
      return style;
    }

    public byte getKind() {
      return 0;
    }

    public Handle getDirectedEdges() {
      return edges != null ? edges.firstCell() : null;
    }

    public Handle addEdgeHandle( Edge edge ) {
      // The edge list is created on the first add; removeEdgeHandle before any add throws because
      // the list is still null.
      if(edges == null){
        edges = new ChainList();
      }
      return edges.addLast(edge);
    }

    public void removeEdgeHandle( Handle handle ) {
      edges.removeCell(handle);
    }

    public int count() {
      return edges != null ? edges.size() : 0;
    }

    Point2[] offsets;

    /**
     * Index must be 0 to 3; each offset is cached from the first layout passed, and later calls
     * with another layout return the cached one.
     */
    public Point2 findByIndexIn( int index, NodeLayout nodeLayout ) {
      int i = PartialLayouter.abortFlag;
      if(offsets == null){
        offsets = new Point2[4];
      }
      if(offsets[index] == null){
        switch(index){
          case 0:
            offsets[index] = new Point2(0d, nodeLayout.getWidth(), 0d);
            break;
          case 1:
            offsets[index] = new Point2(0d, nodeLayout.getHeight(), nodeLayout.getWidth());
            break;
          case 2:
            offsets[index] = new Point2(0d, nodeLayout.getWidth(), nodeLayout.getHeight());
            break;
          case 3:
            offsets[index] = new Point2(0d, nodeLayout.getHeight(), 0d);
        }
      }
      return offsets[index];
    }

    /**
     * Returns null until findByIndexIn has created the array, and for entries not computed yet.
     */
    public Point2 findByIndex( int index ) {
      if(offsets == null){
        return null;
      } else {
        return offsets[index];
      }
    }
  }

  private static final class NodeLookup implements EdgeInfoMap {
    NodeMap nodeInfos;
    BooleanMap edgeInfos;

    public NodeLookup(NodeMap nodeInfos, BooleanMap edgeInfos) {
      this.nodeInfos = nodeInfos;
      this.edgeInfos = edgeInfos;
    }

    public BendInfo getEdgeInfo(Edge edge) {
      return (BendInfo)edgeInfos.get(edge);
    }

    public GraphAccessor getNodeInfo(Node node) {
      return (GraphAccessor)nodeInfos.get(node);
    }
  }
}
