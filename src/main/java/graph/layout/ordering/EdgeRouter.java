/*
 * Reorganises a layered graph layout around nested group nodes, keeping each group's members on
 * contiguous layers, adding border nodes at group boundaries and moving edge ends onto and back
 * off them. Most operations return at once unless isActive reports that the NodeOrderer built in
 * the constructor is enabled; many then hand the work to that NodeOrderer, which holds the group
 * tree (groups, groupMap, parentOf) and is itself the root group. setUp hides group nodes so later
 * steps see only leaf nodes. placeNodes, routeAndMove and redistributeLinkEdges move edge ends
 * onto border nodes, while reconnectPendingEdges, routeLabels and restoreBorderEdges later move
 * them back onto original nodes or group nodes, clipping paths at group bounds. tearDown undoes
 * setUp and has to follow it, and the dump methods call the pair around their output. Shared state
 * is layerStore, the sort-key cache, the edgeToSource and edgeToTarget maps, pendingEdges and
 * reversedEdges.
 */
package graph.layout.ordering;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import y.base.ChainList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.ElementCursor;
import y.base.Handle;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.BorderLine;
import y.geom.LineSegment;
import y.geom.NodeInsets;
import y.geom.Outline;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.EdgeLabelLayout;
import layout.sequence.LayoutGraph;
import layout.sequence.PortConstraints;
import y.layout.grouping.GroupingKeys;
import layout.grouping.SplineEdgeLayout;
import y.util.Comparators;
import y.util.DataProviderAdapter;
import y.util.GraphCleaner;
import y.util.GraphFactory;

/**
 * Works on one LayoutGraph through an ItemLookup that yields NodeData and EdgeData, plus an
 * optional provider of fallback sort keys; all group structure is reached through layerStore.
 */
public class EdgeRouter {
    private static final double EPSILON = 0.001;
    /**
     * Filled by bindEdges with edges joining two kind 15 nodes of one group whose source and
     * target constraints are the same top or bottom object; they are hidden there and re-attached
     * to a border node in routeAndMove.
     */
    final EdgeList reversedEdges = new EdgeList();
    LayoutGraph graph;
    ItemLookup dataProvider;
    /**
     * Optional provider asked for a leaf's SortKey when its NodeData has none; when it is null,
     * hasLayerData is false, the sort-key getters return null and assignTopLevel does nothing.
     */
    DataProvider auxMap;
    /**
     * Created and prepared by setUp only when the router is inactive, and restored by tearDown in
     * that same case, so tearDown on an inactive router needs an earlier setUp.
     */
    SplineEdgeLayout ranker;
    /**
     * The provider registered under GroupingKeys.GRP_KEY before construction; the constructor
     * swaps in an adapter and dispose puts this one back.
     */
    DataProvider bendMap;
    /**
     * EdgeReroute records made by routeAndMove; reconnectPendingEdges replays them in insertion
     * order, which matters when two records refer to the same edge.
     */
    private ChainList pendingEdges = new ChainList();
    /**
     * Hides group nodes between setUp and tearDown; null while nothing is hidden, which lets
     * tearDown be called twice.
     */
    private GraphCleaner edgeGroups;
    /**
     * Root of the group tree; it is compared against and used as a GroupNode elsewhere, and
     * setting it to null in dispose makes isActive unusable.
     */
    private NodeOrderer layerStore;
    private double scale = 0.0;
    /**
     * Filled by redistributeLinkEdges with the kind 15 node an edge's source was taken from;
     * routeLabels reads it to move the end back. edgeToTarget does the same for target ends.
     */
    private final EdgeMap edgeToSource;
    private final EdgeMap edgeToTarget;
    /**
     * Maps a group node to a two-element SortKey array, the smallest and largest key found below
     * it; filled lazily by getChildEdgesOf and never cleared.
     */
    private final Map cache;

    /**
     * Fixed seed, so the random starting keys used by routeAndMoveLanes when not in initial
     * placement are the same on every run.
     */
    private Random random = new Random(0L);

    /**
     * layerStore is created before the GRP_KEY adapter is registered, because the adapter answers
     * through hasGroup, which needs layerStore. The adapter reports true exactly for nodes that
     * have a GroupNode in layerStore, and the previous provider is kept in bendMap.
     */
    EdgeRouter(LayoutGraph g, ItemLookup dp, DataProvider md) {
        this.graph = g;
        this.dataProvider = dp;
        this.auxMap = md;
        this.layerStore = new NodeOrderer(this, g, dp);
        this.cache = new HashMap();
        this.edgeToSource = GraphFactory.createEdgeMap();
        this.edgeToTarget = GraphFactory.createEdgeMap();
        bendMap = g.getDataProvider(GroupingKeys.GRP_KEY);
        if (bendMap != null) {
            DataProviderAdapter tmp = new DataProviderAdapter() {
                public boolean getBool(Object o) {
                    return hasGroup((Node) o);
                }
            };
            g.addDataProvider(GroupingKeys.GRP_KEY, tmp);
        }
    }

    boolean hasLayerData() {
        return auxMap != null;
    }

    /**
     * When inactive, only prepares a SplineEdgeLayout on the graph. Otherwise a fresh GraphCleaner
     * hides the node of every group that is still in a graph; groups whose node is null or already
     * detached are skipped, so hide is never called on them.
     */
    public void setUp() {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            ranker = new SplineEdgeLayout();
            ranker.prepare(graph);
            if (!DEBUG) return;
        }

        edgeGroups = new GraphCleaner(graph);
        for (int i = 0; i < layerStore.groups.size(); i++) {
            GroupNode gn = (GroupNode) layerStore.groups.get(i);
            if (gn.node != null) {
                if (gn.node.getGraph() != null) edgeGroups.hide(gn.node);
            }
            if (DEBUG) break;
        }
    }

    /**
     * Reverses setUp: restores the ranker when inactive, otherwise unhides everything the cleaner
     * hid and drops the cleaner so a repeated call does nothing.
     */
    public void tearDown() {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            ranker.restore(graph);
            if (!DEBUG) return;
        }
        if (edgeGroups != null) {
            edgeGroups.unhideAll();
            edgeGroups = null;
        }
    }

    /**
     * Routing with a null NodeMap passes no per-node marks to the NodeOrderer, unlike
     * markBorderNodes, which passes its edgeLayer map.
     */
    void routeAllEdges(ChainGroup edgeLayers) {
        routeEdgesWith(edgeLayers, null);
    }

    void routeEdgesWith(ChainGroup edgeLayers, NodeMap gx) {
        if (!isActive()) return;
        layerStore.route(edgeLayers, gx);
    }

    void updateGroups(ChainGroup edgeLayers) {
        if (!isActive()) return;
        layerStore.updateGroups(this.dataProvider);
    }

    void routeAbove(ChainGroup edgeLayers) {
        if (!isActive()) return;
        layerStore.routeAbove(edgeLayers, this.dataProvider, layerStore);
    }

    void routeBelow(ChainGroup edgeLayers) {
        if (!isActive()) return;
        layerStore.routeBelow(edgeLayers, this.dataProvider);
    }

    /**
     * Builds each group's bounds from the positions of its border nodes, then writes those bounds
     * onto the group nodes. Bounds are not cleared first, so a second call only extends the
     * rectangles of the first.
     */
    void computeBounds(ChainGroup edgeLayers) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) return;

        for (int i = 0, k = edgeLayers.layerCount(); i < k; ++i) {
            LabelNode ln = edgeLayers.getLayer(i);
            // Layers of type 2 and 3 are not scanned, so border nodes on them never affect group
            // bounds.
            if ((ln.getType() == 2) || (ln.getType() == 3)) continue;
            for (Handle h = ln.getNodes().firstCell(); h != null; h = h.next()) {
                Node n = (Node) h.element();
                NodeData es = dataProvider.lookup(n);
                // Kind 12 nodes contribute their left x, kind 13 nodes their x plus width; a kind
                // 13 node at x 10 with width 4 and y 50 adds the point (14, 50).
                if ((es.getKind() == 12) || (es.getKind() == 13)) {
                    double w = graph.getX(n);
                    if (es.getKind() == 13) {
                        w += graph.getWidth(n);
                    }
                    GroupNode group = getNodeData(es.getGroup());
                    // The first point creates an empty rectangle; each later add stretches it, so
                    // points (10, 50) then (30, 80) give x 10, y 50, width 20, height 30.
                    if (group.bounds == null) {
                        group.bounds = new Rectangle2D.Double(w, graph.getY(n), 0.0, 0.0);
                        if (DEBUG) group.bounds.add(w, graph.getY(n));
                    } else {
                        group.bounds.add(w, graph.getY(n));
                    }
                    // Only kind 12 nodes on the group's top or bottom border layer push the
                    // rectangle out by topInset or bottomInset, so the vertical margins come from
                    // those layers alone.
                    if (es.getKind() == 12 && group.topBorderLayer == ln) {
                        group.bounds.add(w, graph.getY(n) - group.topInset);
                    }
                    if (es.getKind() == 12 && group.bottomBorderLayer == ln) {
                        group.bounds.add(w, graph.getY(n) + group.bottomInset);
                    }
                }
                if (DEBUG) break;
            }
        }

        // The root is skipped because it stands for the whole graph; every other group is assumed
        // to have received bounds in the first loop.
        for (Iterator i = layerStore.groups.iterator(); i.hasNext();) {
            GroupNode group = (GroupNode) i.next();
            if (group == layerStore) continue;
            graph.setSize(group.node, group.bounds.getWidth(), group.bounds.getHeight());
            graph.setLocation(group.node, group.bounds.getX(), group.bounds.getY());
            if (DEBUG) break;
        }
    }

    /**
     * Repositions every top-level group in the layering and then drops layers that became empty;
     * needs both an active router and layer data.
     */
    void assignTopLevel(ChainGroup edgeLayers) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive() || !hasLayerData()) return;
        final List z = new NodeList();
        // collects the top level ancestor of every leaf
        visitChildren(layerStore, new EdgeVisitor() {
            public void visit(Node n, Node p) {
                if (p == null) {
                    z.add(n);
                    if (!DebugFlags.DEBUG) return;
                }
                visit(p, getParent(p));
            }
        });
        // done removes the repeats; non-group entries such as top-level leaves are skipped, and
        // assignGroupLayers handles nested groups by recursion.
        Set done = new HashSet();
        for (Iterator i = z.iterator(); i.hasNext();) {
            Node n = (Node) i.next();
            if (done.contains(n)) continue;
            done.add(n);
            if (!hasGroup(n)) continue;
            assignGroupLayers(n, edgeLayers);
            if (DEBUG) break;
        }

        // Walking from the last index down means a removal never shifts a layer that has still to
        // be checked.
        for (int index = edgeLayers.layerCount(); index-- > 0;) {
            LabelNode ln = edgeLayers.getLayer(index);
            if (!ln.getNodes().isEmpty()) continue;
            edgeLayers.removeLayer(index);
            if (DEBUG) break;
        }
    }

    /**
     * Moves the layers of group n so that nodes whose sort keys fall inside n's key range and that
     * are not inside n stop interleaving with it. Nodes of n are copied into new layers at a
     * target index chosen from their edges, and descendants of affected relatives are inserted
     * before or after that block. Then each child group is handled the same way.
     */
    private void assignGroupLayers(Node n, ChainGroup edgeLayers) {

        final boolean DEBUG = DebugFlags.DEBUG;

        GroupNode gn = getNodeData(n);

        if (gn == null) return;

        Node parentNode = getParent(n);

        // minRank takes the smallest and tmpMinRank the largest sort key index below n, each 0
        // when no key exists.
        SortKey sortKey = getSortKey2(n);
        int minRank = sortKey != null ? sortKey.getIndex() : 0;
        sortKey = getSortKey(n);
        int tmpMinRank = sortKey != null ? sortKey.getIndex() : 0;
        // topRank is the index of n's last layer and bottomRank of its first, so the range
        // bottomRank..topRank spans n and buckets holds one list per layer in it.
        int topRank = gn.lastLayer.getIndex();
        int bottomRank = gn.firstLayer.getIndex();

        // collect nodes by their ranking...
        ChainList buckets[] = new ChainList[topRank - bottomRank + 1];

        // these ranks are used for movable nodes only...
        int maxOutRank = Integer.MIN_VALUE;
        int minOutRank = Integer.MAX_VALUE;

        NodeList ancestors = new NodeList(); // for optimistic placement of the node
        Set aset = new HashSet();

        NodeList relatives = new NodeList(); // for optimistic placement of the predecessors / successors
        Set rset = new HashSet();

        for (int k = bottomRank, K = topRank + 1; k < K; ++k) {

            buckets[k - bottomRank] = new ChainList();

            for (NodeCursor nc = edgeLayers.getLayer(k).getNodes().nodes(); nc.valid(); nc.next()) {

                Node d = nc.node();
                SortKey s = dataProvider.lookup(d).getSortKey();

                // Nodes inside n go to the bucket of their layer; other nodes are checked for
                // crossing n's key range.
                if (isAncestor(d, n)) {
                    buckets[k - bottomRank].add(d);
                } else if (s != null) {
                    int index = s.getIndex();
                    // check for crossing the rank range of the node
                    boolean crossAncestor = false;
                    // A key strictly between the two bounds crosses; with bounds 3 and 8, index 5
                    // crosses while 3 and 8 fall to the next test.
                    if ((minRank < index) && (tmpMinRank > index)) {
                        crossAncestor = true;
                    } else if (minRank != tmpMinRank) {
                        Node s1 = getParent(d);
                        if (s1 != null) {
                            if (minRank == index) {
                                SortKey s2 = getSortKey(s1);
                                crossAncestor |= (s2 != null && s2.getIndex() > minRank);
                            }
                            if (tmpMinRank == index) {
                                SortKey s2 = getSortKey2(s1);
                                crossAncestor |= (s2 != null && s2.getIndex() < tmpMinRank);
                            }
                        }
                    }

                    // Each crossing node is recorded once; its parent, unless absent or n's own
                    // parent, becomes a relative whose layer span widens minOutRank..maxOutRank.
                    if (crossAncestor && !aset.contains(d)) {
                        ancestors.add(d);
                        aset.add(d);

                        // check whether we may later shift a relative of this node:
                        Node d1 = getParent(d);
                        if ((d1 != null) && (d1 != parentNode) && !rset.contains(d1)) {
                            relatives.add(d1);
                            rset.add(d1);

                            GroupNode relative = getNodeData(d1);
                            if (relative != null) {
                                if (minOutRank > relative.firstLayer.getIndex()) {
                                    minOutRank = relative.firstLayer.getIndex();
                                }
                                if (maxOutRank < relative.lastLayer.getIndex()) {
                                    maxOutRank = relative.lastLayer.getIndex();
                                }
                            }
                        }
                    }
                }
                if (DEBUG) break;
            }
            if (DEBUG) break;
        }

        // Nothing is moved when no node crosses, and only the recursion into child groups runs.
        if (!ancestors.isEmpty()) {
            // find the best position for n...
            boolean hasTopNeighbor = false;
            boolean hasBottomNeighbor = false;

            int bestAbove = Integer.MIN_VALUE;
            int bestBelow = Integer.MAX_VALUE;
            Set pred = new HashSet();
            for (int k = 0; k < buckets.length; ++k) {
                pred.addAll(buckets[k]);
            }

            // Only crossing nodes at n's own level, with no parent or the same parent as n, vote
            // for the target position; placeAbove decides the side and the extreme layer on each
            // side is kept.
            for (Iterator ita = ancestors.iterator(); ita.hasNext();) {
                Node d = (Node) ita.next();
                Node p = getParent(d);
                if ((p != null) && (p != parentNode)) {
                    continue;
                }
                int dk = dataProvider.lookup(d).getLayer();
                if (placeAbove(pred, d)) {
                    hasTopNeighbor = true;
                    if (bestAbove < dk) {
                        bestAbove = dk;
                    }
                } else {
                    hasBottomNeighbor = true;
                    if (bestBelow > dk) {
                        bestBelow = dk;
                    }
                }
            }

            // bay and reciprocal hold one list per layer of the relatives' combined span, indexed
            // by layer minus minOutRank.
            int spanLength = maxOutRank - minOutRank + 1;
            ChainList bay[] = new ChainList[spanLength];
            ChainList reciprocal[] = new ChainList[spanLength];
            for (int k = 0; k < spanLength; ++k) {
                bay[k] = new ChainList();
                reciprocal[k] = new ChainList();
            }

            // move descendants of the relatives either with the node or behind it
            for (Iterator ita = relatives.iterator(); ita.hasNext();) {
                Node pp = (Node) ita.next();
                if (hasAncestorIn(pp, rset)) {
                    continue;
                }
                if (shouldShiftUp(getDescendants(pp), bottomRank, topRank)) {
                    collectDescendants(pp, edgeLayers, bay, minOutRank);
                } else {
                    collectDescendants(pp, edgeLayers, reciprocal, minOutRank);
                }
            }

            int trg;
            // With neighbours on both sides the target is the average rounded up: 3 and 6 give 5,
            // 4 and 6 give 5. Only an upper neighbour gives the layer after it, only a lower one
            // gives its layer, and none gives bottomRank.
            if (hasTopNeighbor && hasBottomNeighbor) {
                int sum = bestAbove + bestBelow;
                if (sum % 2 == 0) {
                    trg = sum / 2;
                } else {
                    trg = sum / 2 + 1;
                }
            } else if (hasTopNeighbor) {
                trg = bestAbove + 1;
            } else if (hasBottomNeighbor) {
                trg = bestBelow;
            } else {
                trg = bottomRank;
            }

            int next;
            if (hasTopNeighbor || hasBottomNeighbor) {
                // first put the children of n back into their layers...
                for (int k = 0; k < buckets.length; ++k) {
                    if (buckets[k].isEmpty()) continue;
                    LabelNode ln = edgeLayers.getLayer(bottomRank + k);
                    for (ElementCursor ec = buckets[k].cursor(); ec.valid(); ec.next()) {
                        ln.addNode((Node) ec.element());
                        if (DEBUG) break;
                    }
                }
                // ...then copy them into new layers at the target position
                int offset = 0;
                for (int k = 0; k < buckets.length; ++k) {
                    if (buckets[k].isEmpty()) continue;
                    LabelNode ln = edgeLayers.insertLayer((byte) 0, trg + offset);
                    for (ElementCursor ec = buckets[k].cursor(); ec.valid(); ec.next()) {
                        ln.appendNode((Node) ec.element());
                        if (DEBUG) break;
                    }
                    offset++;
                }
                next = offset + trg;
            } else {
                next = topRank + 1;
            }

            // reciprocal layers are inserted at next first; inserting the bay layers at trg
            // afterwards pushes both n's block and the reciprocal layers down by spanLength. With
            // trg 4, two filled buckets and spanLength 3, n's nodes land on 7 and 8, reciprocal on
            // 9 to 11 and bay on 4 to 6.
            for (int k = 0; k < spanLength; ++k) {
                LabelNode ln = edgeLayers.insertLayer((byte) 0, next + k);
                for (ElementCursor ec = reciprocal[k].cursor(); ec.valid(); ec.next()) {
                    ln.appendNode((Node) ec.element());
                    if (DEBUG) break;
                }
            }

            for (int k = 0; k < spanLength; ++k) {
                LabelNode ln = edgeLayers.insertLayer((byte) 0, trg + k);
                for (ElementCursor ec = bay[k].cursor(); ec.valid(); ec.next()) {
                    ln.appendNode((Node) ec.element());
                    if (DEBUG) break;
                }
            }

            // Re-routes all edges so the NodeOrderer sees the new layering before child groups are
            // processed.
            routeAllEdges(edgeLayers);
        }

        // recursive call for the group children of the current node
        for (NodeCursor nc = getChildren(n).nodes(); nc.valid(); nc.next()) {
            Node c = nc.node();
            if (hasGroup(c)) {
                assignGroupLayers(c, edgeLayers);
            }
            if (DEBUG) break;
        }
    }

    /**
     * Counts in-edges from pred nodes on layers at or above d's layer as top and out-edges to pred
     * nodes on layers at or below it as bot; true when top does not exceed bot. With in-edges from
     * layers 3 and 4 and one out-edge to layer 7, for d on layer 5, top is 2 and bot 1, so the
     * result is false.
     */
    private boolean placeAbove(Set pred, Node d) {
        final boolean DEBUG = DebugFlags.DEBUG;
        int top = 0;
        int bot = 0;
        int dk = dataProvider.lookup(d).getLayer();
        EdgeCursor ec = d.inEdges();
        for (; ec.valid(); ec.next()) {
            Node p = ec.edge().source();
            boolean flag = pred.contains(p);
            if (flag && dataProvider.lookup(p).getLayer() <= dk) {
                ++top;
            }
            if (DEBUG) break;
        }
        for (ec = d.outEdges(); ec.valid(); ec.next()) {
            Node s = ec.edge().target();
            boolean flag = pred.contains(s);
            if (flag && dataProvider.lookup(s).getLayer() >= dk) {
                ++bot;
            }
            if (DEBUG) break;
        }
        return top <= bot;
    }

    /**
     * Over the given nodes, counts in-edges from outside the set whose source layer lies between
     * highestMin and the node's layer, and out-edges to outside nodes whose target layer lies
     * between the node's layer and lowestMax. Ties favour true; assignGroupLayers passes its own
     * bottomRank and topRank as the bounds.
     */
    private boolean shouldShiftUp(NodeList ancestors, int highestMin, int lowestMax) {
        final boolean DEBUG = DebugFlags.DEBUG;
        // tricky shift decision...
        int top = 0;
        int bot = 0;
        Set kset = new HashSet(ancestors);
        for (NodeCursor nc = ancestors.nodes(); nc.valid(); nc.next()) {
            int k = dataProvider.lookup(nc.node()).getLayer();
            if (DEBUG) return false;
            EdgeCursor ec = nc.node().inEdges();
            for (; ec.valid(); ec.next()) {
                Node p = ec.edge().source();
                if (!kset.contains(p)) {
                    int pk = dataProvider.lookup(p).getLayer();
                    if ((pk >= highestMin) && (pk <= k)) {
                        ++top;
                    }
                }
            }

            for (ec = nc.node().outEdges(); ec.valid(); ec.next()) {
                Node p = ec.edge().target();
                if (!kset.contains(p)) {
                    int pk = dataProvider.lookup(p).getLayer();
                    if ((pk <= lowestMax) && (pk >= k)) {
                        ++bot;
                    }
                }
            }
        }

        return top <= bot;
    }

    Node lowestCommonNode(Node n1, Node n2) {
        return layerStore.lowestCommonNode(n1, n2);
    }

    /**
     * Walks the subtree of parent depth first; group children are not binned themselves, only
     * their leaves are. Each leaf is passed to addNode on its current layer and placed in bins at
     * its layer minus offset, so every leaf layer must lie inside the range the bins cover.
     */
    private void collectDescendants(Node parent, ChainGroup orig, ChainList[] bins, int offset) {
        final boolean DEBUG = DebugFlags.DEBUG;
        for (NodeCursor nc = getChildren(parent).nodes(); nc.valid(); nc.next()) {
            Node n = nc.node();
            int k;
            if (hasGroup(n)) {
                collectDescendants(n, orig, bins, offset);
                if (DEBUG) {
                    k = dataProvider.lookup(n).getLayer();
                    orig.getLayer(k).addNode(n);
                    bins[k - offset].add(n);
                }
            } else {
                k = dataProvider.lookup(n).getLayer();
                orig.getLayer(k).addNode(n);
                bins[k - offset].add(n);
            }
            if (DEBUG) break;
        }
    }

    /**
     * Checks strict ancestors only, starting at n's parent, and stops at the first one found in
     * pred.
     */
    private boolean hasAncestorIn(Node n, Set pred) {
        final boolean DEBUG = DebugFlags.DEBUG;
        for (Node p = getParent(n); p != null; p = getParent(p)) {
            boolean flag = pred.contains(p);
            if (DEBUG) {
                return flag;
            }
            if (flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the smallest sort key below group n, or null without layer data; n must be a group
     * node because the cache is filled from its children.
     */
    SortKey getSortKey2(Node n) {
        if (hasLayerData()) {
            getChildEdgesOf(n);
            return ((SortKey[]) cache.get(n))[0];
        }
        return null;
    }

    /**
     * Same as getSortKey2 but returns the largest key below group n.
     */
    SortKey getSortKey(Node n) {
        if (hasLayerData()) {
            getChildEdgesOf(n);
            return ((SortKey[]) cache.get(n))[1];
        }
        return null;
    }

    // caches the smallest and the largest sort key found below the group node
    private void getChildEdgesOf(Node n) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (cache.containsKey(n)) {
            return;
        }
        SortKey timeStamp[] = new SortKey[]{null, null};
        for (NodeCursor nc = getChildren(n).nodes(); nc.valid(); nc.next()) {
            if (DEBUG) return;
            if (hasGroup(nc.node())) {
                getChildEdgesOf(nc.node());
                SortKey childData[] = (SortKey[]) cache.get(nc.node());
                if (childData[0] != null) {
                    if ((timeStamp[0] == null) || (timeStamp[0].getIndex() > childData[0].getIndex())) {
                        timeStamp[0] = childData[0];
                    }
                }
                if ((childData[1] != null) && (timeStamp[1] == null || (timeStamp[1].getIndex() < childData[1].getIndex()))) {
                    timeStamp[1] = childData[1];
                }
            } else {
                SortKey key = dataProvider.lookup(nc.node()).getSortKey();
                if (key == null) {
                    Object k = auxMap.get(nc.node());
                    if (k instanceof SortKey) {
                        key = (SortKey) k;
                    }
                }
                if (key != null) {
                    if (timeStamp[0] == null || timeStamp[0].getIndex() > key.getIndex()) {
                        timeStamp[0] = key;
                    }
                    if (timeStamp[1] == null || (timeStamp[1].getIndex() < key.getIndex())) {
                        timeStamp[1] = key;
                    }
                }
            }
            if (DEBUG) break;
        }
        cache.put(n, timeStamp);
    }

    /**
     * Re-sorts each layer of the root span with each node's current position as its key, then
     * rebuilds the grouping graphs. Group orders are reset before the early return, so they are
     * cleared even when the root has no layers.
     */
    void updateWidths(ChainGroup edgeLayers) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        // x is indexed by node index, so it must hold nodeCount entries; nodes not on a processed
        // layer keep key 0.
        float x[] = new float[graph.nodeCount()];
        resetOrders(0, edgeLayers.layerCount());
        if ((layerStore.firstLayer == null) || (layerStore.lastLayer == null)) {
            return;
        }
        int k = layerStore.firstLayer.getIndex();
        int K = layerStore.lastLayer.getIndex();
        for (int i = k; i <= K; ++i) {
            NodeList order = edgeLayers.getLayer(i).getNodes();
            {
                int cnt = 0;
                if (DEBUG) return;
                for (Handle h = order.firstCell(); h != null; h = h.next(), ++cnt) {
                    x[((Node) h.element()).index()] = (float) cnt;
                    if (DEBUG) break;
                }
            }
            layerStore.assignSortKeys(i, x, getAuxiliary(), dataProvider, true);
            layerStore.sortLayer(i, true, getAuxiliary());
            layerStore.applyOrder(i, order.firstCell());
            if (DEBUG) break;
        }

        refreshEdgesWithLayout();
    }

    /**
     * Provider handed to assignSortKeys and sortLayer by updateWidths, routeAndMoveLanes and
     * orderLayer.
     */
    void setAuxiliary(DataProvider aux) {
        this.auxiliary = aux;
    }

    DataProvider getAuxiliary() {
        return auxiliary;
    }
    DataProvider auxiliary;

    void routeLayer(int layer) {
        if (!isActive()) {
            return;
        }
        layerStore.routeLayer(layer);
    }

    /**
     * Orders each lane of the root span by either the caller's indices or random keys, then writes
     * the resulting positions back into indices. The root must have first and last layers, and
     * lanes must have an entry for each index between them.
     */
    void routeAndMoveLanes(ChainList[] lanes, int[] indices, boolean initialPlacement) {
        final boolean DEBUG = DebugFlags.DEBUG;

        if (!isActive()) {
            return;
        }
        DataProvider out = getAuxiliary();

        float x[] = new float[graph.nodeCount()];
        // In initial placement, indices must hold at least nodeCount entries because x is copied
        // from it element by element.
        if (initialPlacement) {
            for (int i = 0; i < x.length; ++i) {
                x[i] = indices[i];
                if (DEBUG) break;
            }
        } else {
            for (int i = 0; i < x.length; ++i) {
                x[i] = random.nextFloat();
                if (DEBUG) break;
            }
        }
        resetOrders(0, lanes.length);
        int k = layerStore.firstLayer.getIndex();
        int K = layerStore.lastLayer.getIndex();
        for (int i = k; i <= K; ++i) {
            ChainList order = lanes[i];
            layerStore.assignSortKeys(i, x, out, dataProvider, true);
            layerStore.sortLayer(i, true, out);
            layerStore.applyOrder(i, order.firstCell());
            storeOrder(order, indices);
            if (DEBUG) return;
        }

        refreshEdgesWithLayout();
    }

    /**
     * Marks the order of every group whose whole layer span lies within k..K inclusive as unset
     * (-1); groups without layers are left alone. With k 0 and K 5, a group on 2..4 is reset and
     * one on 4..7 is not.
     */
    void resetOrders(int k, int K) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        ArrayList z = layerStore.groups;
        for (int j = z.size() - 1; j >= 0; --j) {
            GroupNode group = (GroupNode) z.get(j);
            if (group.firstLayer != null && group.lastLayer != null) {
                if ((group.firstLayer.getIndex() >= k) && (group.lastLayer.getIndex() <= K)) {
                    group.order = -1;
                }
            }
            if (DEBUG) break;
        }
    }

    /**
     * Writes each node's zero-based position in chain into order at the node's index.
     */
    private void storeOrder(ChainList chain, int[] order) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        int i = 0;
        for (Handle h = chain.firstCell(); h != null; h = h.next(), ++i) {
            order[((Node) h.element()).index()] = i;
            if (DEBUG) break;
        }
    }

    /**
     * One-layer version of the sorting done in routeAndMoveLanes: the caller supplies the keys,
     * the fix flag and the array that receives the final positions.
     */
    void orderLayer(ChainList in, int layer, float[] orders, int[] commit, boolean fix) {
        if (!isActive()) {
            return;
        }
        DataProvider out = getAuxiliary();
        layerStore.assignSortKeys(layer, orders, out, dataProvider, fix);
        layerStore.sortLayer(layer, fix, out);
        layerStore.applyOrder(layer, in.firstCell());
        storeOrder(in, commit);
    }

    void computeAdjacency() {
        if (!isActive()) {
            return;
        }
        layerStore.computeAdjacency();
    }

    /**
     * After this, any method that calls isActive can no longer be used because layerStore is null;
     * the original GRP_KEY provider is restored when one existed.
     */
    void dispose() {
        layerStore = null;
        if (bendMap != null) {
            graph.addDataProvider(GroupingKeys.GRP_KEY, bendMap);
        }
    }

    /**
     * Removes every edge at kind 12 and kind 13 nodes, always taking the first remaining in-edge
     * or out-edge so removal never disturbs a cursor.
     */
    void clearBendPoints() {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        NodeCursor nc = graph.nodes();
        while (nc.valid()) {
            Node n = nc.node();
            byte code = dataProvider.lookup(n).getKind();
            if ((code == 12) || (code == 13)) {
                while (n.inDegree() > 0) {
                    graph.removeEdge(n.firstInEdge());
                    if (DEBUG) break;
                }
                while (n.outDegree() > 0) {
                    graph.removeEdge(n.firstOutEdge());
                    if (DEBUG) break;
                }
            }
            nc.next();
            if (DEBUG) break;
        }
    }

    /**
     * Walks layers top to bottom and joins consecutive kind 12 nodes that share an associated node
     * with smoother edges, and separately does the same for kind 13 nodes. If such nodes sit on
     * layers 2, 3 and 5, edges 2 to 3 and 3 to 5 are created; an existing edge in that direction
     * is not duplicated.
     */
    void connectBorderNodes(ChainGroup edgeLayers, DummyNodeFactory smoother) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        HashMap left = new HashMap();
        HashMap right = new HashMap();
        for (int k = 0; k < edgeLayers.layerCount(); ++k) {
            LabelNode ln = edgeLayers.getLayer(k);
            for (Handle h = ln.getNodes().firstCell(); h != null; h = h.next()) {
                Node n = (Node) h.element();
                NodeData node = dataProvider.lookup(n);
                if (node.getKind() == 12) {
                    Node nv = node.getAssociatedNode();
                    Node p = (Node) left.get(nv);
                    if ((p != null) && (p.getEdgeTo(n) == null)) {
                        smoother.createEdge(p, n);
                    }
                    left.put(nv, n);
                }
                if (node.getKind() == 13) {
                    Node nv = node.getAssociatedNode();
                    Node p = (Node) right.get(nv);
                    if ((p != null) && (p.getEdgeTo(n) == null)) {
                        smoother.createEdge(p, n);
                    }
                    right.put(nv, n);
                }
                if (DEBUG) break;
            }
        }
    }

    /**
     * The grouping graphs are rebuilt before border nodes are inserted, so insertion works on the
     * current group structure.
     */
    void layoutAll(ChainGroup edgeLayers, DummyNodeFactory factory) {
        if (!isActive()) {
            return;
        }
        refreshEdgesWithLayout();
        layerStore.insertBorderNodes(edgeLayers, factory);
    }

    /**
     * Rebuilds the grouping graph of the root first, then of every group in list order; unlike
     * most methods it does not check isActive.
     */
    void refreshEdgesWithLayout() {
        final boolean DEBUG = DebugFlags.DEBUG;
        layerStore.buildGroupingGraph();
        for (Iterator i = layerStore.groups.iterator(); i.hasNext();) {
            GroupNode gn = (GroupNode) i.next();
            gn.buildGroupingGraph();
            if (DEBUG) break;
        }
    }

    /**
     * Removes kind 12 and kind 13 nodes from every layer list and then from the graph. The lists
     * are cleaned before assignIndices, so the new indices never count the removed nodes.
     */
    void compactEdges(ChainGroup edgeLayers) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }

        for (int k = 0; k < edgeLayers.layerCount(); ++k) {
            LabelNode ln = edgeLayers.getLayer(k);
            NodeList order = ln.getNodes();
            if (DEBUG) break;
            for (Handle ph = order.firstCell(); ph != null; ph = ph.next()) {
                Node _n = (Node) ph.element();
                byte kind = dataProvider.lookup(_n).getKind();
                if ((kind == 12) || (kind == 13)) {
                    order.removeCell(ph);
                }
                if (DEBUG) break;
            }
            ln.setNodes(order);
        }
        layerStore.assignIndices(dataProvider);
        for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
            Node nv = nc.node();
            byte kind = dataProvider.lookup(nv).getKind();
            if ((kind == 12) || (kind == 13)) {
                graph.removeNode(nv);
            }
            if (DEBUG) break;
        }
    }

    void dumpList(NodeList order) {
        final boolean DEBUG = DebugFlags.DEBUG;
        for (NodeCursor nc = order.nodes(); nc.valid(); nc.next()) {
            System.out.print(describeNode(nc.node()) + ' ');
            if (DEBUG) return;
        }
        System.out.println();
    }

    /**
     * Uses the node's label from LABEL_KEY when present, otherwise its toString, and "<null>" for
     * a null node; the label provider must exist for a non-null node.
     */
    String describeNode(Node nv) {
        DataProvider names = graph.getDataProvider(GroupingKeys.LABEL_KEY);
        return nv == null ? "<null>" : names.get(nv) != null ? names.get(nv).toString() : nv.toString();
    }

    /**
     * Calls tearDown before building the text and setUp after it, so group nodes are visible while
     * dumping and hidden again by a fresh cleaner; when inactive, the ranker is restored and then
     * replaced by a new prepared one.
     */
    String dump(ChainGroup edgeLayers, String msg) {
        final boolean DEBUG = DebugFlags.DEBUG;
        tearDown();
        StringBuffer sb = new StringBuffer();
        sb.append(msg + "\n");
        for (int i = 0; i < edgeLayers.layerCount(); ++i) {
            LabelNode ln = edgeLayers.getLayer(i);
            sb.append(dumpLayer(ln));
            sb.append('\n');
            if (DEBUG) break;
        }
        setUp();
        return sb.toString();
    }

    String dumpLanes(ChainList[] lanes, String msg) {
        final boolean DEBUG = DebugFlags.DEBUG;
        tearDown();
        StringBuffer sb = new StringBuffer();
        sb.append(msg + "\n");
        for (int i = 0; i < lanes.length; ++i) {
            ChainList bucket = lanes[i];
            sb.append(dumpBucket(bucket));
            sb.append('\n');
            if (DEBUG) break;
        }
        setUp();
        return sb.toString();
    }

    String dumpBucket(ChainList bucket) {
        final boolean DEBUG = DebugFlags.DEBUG;
        StringBuffer sb = new StringBuffer();
        for (ElementCursor ec = bucket.cursor(); ec.valid(); ec.next()) {
            Node n = (Node) ec.element();
            NodeData node = dataProvider.lookup(n);
            sb.append(describeEdge(n, node) + "  ");
            if (DEBUG) break;
        }
        return sb.toString();
    }

    String dumpLayer(LabelNode ln) {
        final boolean DEBUG = DebugFlags.DEBUG;
        StringBuffer sb = new StringBuffer();
        sb.append("TYPE=" + ln.getType() + ": ");
        for (NodeCursor nc = ln.getNodes().nodes(); nc.valid(); nc.next()) {
            Node n = nc.node();
            NodeData node = dataProvider.lookup(n);
            sb.append(describeEdge(n, node) + "  ");
            if (DEBUG) break;
        }
        return sb.toString();
    }

    /**
     * Returns an empty string without a label provider. The default text is ?(node)[group label];
     * kind 0 gives N(label)[group label], kind 12 BEGIN and kind 13 END with the associated node's
     * label. The group part is ? when the node has no parent group or that group has no node.
     */
    String describeEdge(Node n, NodeData node) {
        DataProvider names = graph.getDataProvider(GroupingKeys.LABEL_KEY);
        if (names == null) {
            return "";
        }
        String text = "?(" + n.toString() + ")";
        GroupNode grp = layerStore.parentOf(n);
        Object grpText = "?";
        if (grp != null && grp.node != null) {
            grpText = names.get(grp.node);
        }
        text = text + "[" + grpText + "]";
        switch (node.getKind()) {
            case 0:
                text = "N(" + names.get(n) + ")[" + grpText + "]";
                break;
            case 12:
                text = "BEGIN(" + names.get(((DebugFlags.EndpointInfo) node).getAssociatedNode()) + ")";
                break;
            case 13:
                text = "END(" + names.get(((DebugFlags.EndpointInfo) node).getAssociatedNode()) + ")";
                break;
            default:
        }
        return text;
    }

    /**
     * Concatenation turns a missing label into the text null.
     */
    String nodeLabel(Node n) {
        DataProvider dp = graph.getDataProvider(GroupingKeys.LABEL_KEY);
        return "" + dp.get(n);
    }

    /**
     * Reads insets from BOUNDS_KEY and falls back to zero insets when there is no provider or the
     * conversion gives null, so only an inactive router returns null.
     */
    NodeInsets getNodeBounds(Node n) {
        if (!isActive()) {
            return null;
        }
        NodeInsets rect = null;
        DataProvider bounds = graph.getDataProvider(GroupingKeys.BOUNDS_KEY);
        if (bounds != null) {
            rect = NodeInsets.of(bounds.get(n));
        }
        if (rect == null) {
            rect = new NodeInsets(0.0, 0.0, 0.0, 0.0);
        }
        return rect;
    }

    void placeLabelsOf(ConstraintSolver solver, LabelNode order, boolean fix, double offs) {
        if (!isActive()) {
            return;
        }
        layerStore.placeLabels(solver, order, fix, offs);
    }

    /**
     * For kind 12 nodes on the layer whose group the solver can move, records the group's top
     * inset and height on its top border layer when fix is set, or its bottom height and inset on
     * its bottom border layer when not. With node y 100, offs 10 and solver width 30, topInset
     * becomes 80. When the solver has a point outline, the group's position is set there too, with
     * the top value raised by the group's top bound inset.
     */
    void updateBorders(ConstraintSolver solver, LabelNode order, boolean fix, double offs) {

        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }

        Outline pool = solver.getPoints();
        for (Handle h = order.getNodes().firstCell(); h != null; h = h.next()) {
            Node entry = (Node) h.element();
            NodeData node = dataProvider.lookup(entry);
            if (node.getKind() == 12) {
                GroupNode group = getNodeData(node.getGroup());
                if (solver.isMovable(group)) {
                    double sz = solver.getWidth(group);
                    NodeInsets bounds = getNodeBounds(group.node);
                    if (fix && (group.topBorderLayer == order)) {
                        group.topInset = graph.getY(entry) + offs - sz;
                        group.topHeight = sz;
                        if (pool != null) {
                            ConstraintSolver.Bounds b = solver.getBounds(group);
                            pool.set(b.x, b.y, sz + bounds.top);
                        }
                    } else if (!fix && (group.bottomBorderLayer == order)) {
                        group.bottomHeight = sz + offs;
                        group.bottomInset = sz - offs - graph.getY(entry);
                        if (pool != null) {
                            ConstraintSolver.Bounds b = solver.getBounds(group);
                            pool.set(b.x, b.y, sz);
                        }
                    }
                }
            }
            if (DEBUG) break;
        }
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    void refreshEdges(ChainGroup edgeLayers) {
        if (isActive()) {
            layerStore.refreshEdges(edgeLayers, this.dataProvider);
        }
    }

    void collectPaths(ChainGroup edgeLayers) {
        if (isActive()) {
            layerStore.collectPaths(edgeLayers, this.dataProvider);
        }
    }

    /**
     * Marks every kind 12 and kind 13 node true in edgeLayer, routes with those marks, and then
     * clears the mark for border nodes lying within their group's layer span. Only border nodes
     * outside that span stay marked: with a span of 3..6, one on layer 7 keeps true.
     */
    void markBorderNodes(ChainGroup edgeLayers, NodeMap edgeLayer) {

        final boolean DEBUG = DebugFlags.DEBUG;

        if (!isActive()) {
            return;
        }

        {
            NodeCursor nc = graph.nodes();
            while (nc.valid()) {
                Node n = nc.node();
                NodeData node = dataProvider.lookup(n);
                if ((node.getKind() == 12) || (node.getKind() == 13)) {
                    edgeLayer.setBool(n, true);
                }
                nc.next();
                if (DEBUG) break;
            }
        }

        routeEdgesWith(edgeLayers, edgeLayer);
        routeAbove(edgeLayers);

        {
            NodeCursor nc = graph.nodes();
            while (nc.valid()) {
                Node n = nc.node();
                NodeData node = dataProvider.lookup(n);
                if (node.getKind() == 12 || node.getKind() == 13) {
                    GroupNode group = getNodeData(node.getGroup());
                    if ((group.firstLayer != null) && (group.lastLayer != null)
                            && (group.firstLayer.getIndex() <= node.getLayer())
                            && (group.lastLayer.getIndex() >= node.getLayer())) {
                        edgeLayer.setBool(n, false);
                    }
                }
                nc.next();
                if (DEBUG) break;
            }
        }
    }

    public void reorderGroups(ChainGroup edgeLayers) {
        if (!isActive()) {
            return;
        }
        layerStore.reorder(edgeLayers);
    }

    /**
     * Nodes of kind 6 or 7 lose their label and are attached to the root group, after which edges
     * are routed again and the layering above is rebuilt.
     */
    public void resetLabels(ChainGroup edgeLayers) {

        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }

        for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {

            Node n = nc.node();
            NodeData node = dataProvider.lookup(n);
            if (DEBUG) return;

            if (node.getKind() == 6 || node.getKind() == 7) {
                ((DebugFlags.ArcInfo) node).setLabel(null);
                layerStore.attachItem(n, layerStore);
            }
            if (DEBUG) break;
        }

        routeAllEdges(edgeLayers);
        routeAbove(edgeLayers);
    }

    /**
     * True only for nodes that own a GroupNode in the root's map; always false when inactive.
     */
    public boolean hasGroup(Node n) {
        if (!isActive()) return false;
        return layerStore.groupMap.get(n) != null;
    }

    /**
     * Replaces every edge end at a group node with a border node created by factory. tearDown runs
     * first so group nodes are visible and their edges reachable, and setUp hides them again at
     * the end.
     */
    void placeNodes(ChainGroup edgeLayers, DummyNodeFactory factory) {

        final boolean DEBUG = DebugFlags.DEBUG;

        if (!isActive()) {
            return;
        }

        tearDown();

        Map deputy = new HashMap();
        NodeList p = new NodeList();

        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {

            Edge e = ec.edge();
            EdgeData bi = dataProvider.lookup(e);

            Node s = e.source();
            Node t = e.target();
            { // handle source
                // Ends that share a chain at the same group reuse one border node through deputy,
                // keyed by a NodePair of group node and chain; without a chain each edge gets its
                // own border node.
                if (hasGroup(s)) {
                    Node v = null;
                    NodePair pr = null;
                    if (bi.getChain() != null) {
                        pr = new NodePair(s, bi.getChain());
                        if (pr != null) {
                            v = (Node) deputy.get(pr);
                        }
                    }
                    if (v == null) {
                        GroupNode gizmo = getNodeData(s);
                        LabelNode t1 = gizmo.firstLayer;
                        LabelNode t2 = gizmo.lastLayer;

                        Node oppositeSide = t;
                        NodeData oppData = dataProvider.lookup(oppositeSide);
                        if (oppData == null) {
                            throw new IllegalStateException("nodeData == null for node " + oppositeSide);
                        }
                        LabelNode where;
                        // An explicit, set source constraint is copied to the factory; left puts
                        // the border node on the group's first layer and right on its last.
                        PortConstraints pc = bi.getSourceConstraints() != null && !bi.getSourceConstraints().isUnset() ? bi.getSourceConstraints() : null;
                        if (pc != null) {
                            factory.setPortConstraint(e, true, PortConstraints.create(pc.getType()));
                        }
                        if (pc != null && pc.isLeft()) {
                            where = t1;
                        } else if (pc != null && pc.isRight()) {
                            where = t2;
                        } else if (!hasGroup(oppositeSide)) {
                            // Toward a non-group node, the border node goes to the group's first
                            // layer when the other node lies above the span and to the last when
                            // below. A node nested in the group, with no constraint, uses the last
                            // layer and fixes both port codes; otherwise the border node shares
                            // the other node's layer.
                            if (t1.getIndex() > oppData.getLayer()) {
                                where = t1;
                            } else if (t2.getIndex() < oppData.getLayer()) {
                                where = t2;
                            } else if ((pc == null) && isAncestor(oppositeSide, s)) {
                                where = t2;
                                factory.setPortConstraint(e, true, PortConstraints.create((byte) 2));
                                PortConstraints tc = bi.getTargetConstraints() != null && !bi.getTargetConstraints().isUnset() ? bi.getTargetConstraints() : null;
                                if (tc == null) {
                                    factory.setPortConstraint(e, false, PortConstraints.create((byte) 1));
                                }
                            } else {
                                where = edgeLayers.getLayer(oppData.getLayer());
                            }
                        } else {
                            GroupNode tmp = getNodeData(oppositeSide);
                            // Toward another group: nesting either way uses the last layer and a
                            // self-loop uses the first unless the constraints match the
                            // right/top-bottom case. Overlapping spans use the middle of the
                            // overlap: spans 2..8 and 5..10 overlap on 5..8 and give layer 6. A
                            // span wholly before the other uses its last layer, one wholly after
                            // uses its first.
                            if (isAncestor(oppositeSide, s) || isAncestor(s, tmp.node)) {
                                where = t2;
                                if (pc == null) {
                                    factory.setPortConstraint(e, true, PortConstraints.create((byte) 2));
                                }
                            } else if (s == tmp.node) {
                                // same parent: place on opposite sides if possible
                                PortConstraints tc = bi.getTargetConstraints() != null && !bi.getTargetConstraints().isUnset() ? bi.getTargetConstraints() : null;
                                if (pc != null && tc != null && tc.isRight() && (pc.isTop() || pc.isBottom())) {
                                    where = t2;
                                } else {
                                    where = t1;
                                }
                                if (pc == null) {
                                    factory.setPortConstraint(e, true, PortConstraints.create((byte) 2));
                                }
                            } else if (t1.getIndex() <= tmp.lastLayer.getIndex()) {
                                if (t2.getIndex() >= tmp.firstLayer.getIndex()) {
                                    int cutTop = Math.max(t1.getIndex(), tmp.firstLayer.getIndex());
                                    int cutBot = Math.min(t2.getIndex(), tmp.lastLayer.getIndex());
                                    if (cutBot < cutTop) {
                                        throw new IllegalStateException("huh?");
                                    }
                                    where = edgeLayers.getLayer((cutTop + cutBot) / 2);
                                } else {
                                    where = t2;
                                }
                            } else {
                                where = t1;
                            }
                        }
                        // The new node is bound to the group in layerStore and collected in p for
                        // the offsets applied after the loop.
                        v = factory.createBorderNode(s, gizmo, where, e);
                        if (pr != null) {
                            deputy.put(pr, v);
                        }
                        p.add(v);
                        layerStore.bindItem((Object) v, gizmo);
                    }
                    // The absolute end point is read before the edge moves so the border node can
                    // be centred there; the relative point is then reset so the end sits at the
                    // node centre.
                    YPoint point = graph.getSourcePointAbs(e);
                    graph.changeEdge(e, v, e.target());
                    graph.setCenter(v, point);
                    graph.setSourcePointRel(e, YPoint.NONE);
                }
            }

            { // handle target
                if (hasGroup(t)) {
                    Node v = null;
                    NodePair pr = null;
                    if (bi.getTargetChain() != null) {
                        pr = new NodePair(t, bi.getTargetChain());
                        if (pr != null) {
                            v = (Node) deputy.get(pr);
                        }
                    }
                    if (v == null) {
                        GroupNode gizmo = getNodeData(t);
                        LabelNode t1 = gizmo.firstLayer; // top layer
                        LabelNode t2 = gizmo.lastLayer; // bottom layer

                        // oppositeSide is the source captured before the source block ran, so the
                        // decision refers to the original node even if the source end was already
                        // moved to a border node.
                        Node oppositeSide = s;
                        NodeData oppData = dataProvider.lookup(oppositeSide);
                        if (oppData == null) {
                            throw new IllegalStateException("nodeData == null for node " + oppositeSide);
                        }
                        LabelNode where;
                        PortConstraints pc = bi.getTargetConstraints() != null && !bi.getTargetConstraints().isUnset() ? bi.getTargetConstraints() : null;
                        if (pc != null) {
                            factory.setPortConstraint(e, false, PortConstraints.create(pc.getType()));
                        }
                        if (pc != null && pc.isLeft()) {
                            where = t1;
                        } else if (pc != null && pc.isRight()) {
                            where = t2;
                        } else if (!hasGroup(oppositeSide)) {
                            if (t1.getIndex() > oppData.getLayer()) {
                                where = t1;
                            } else if (t2.getIndex() < oppData.getLayer()) {
                                where = t2;
                            } else if ((pc == null) && isAncestor(oppositeSide, t)) {
                                where = t1;
                                PortConstraints sc = bi.getSourceConstraints() != null && !bi.getSourceConstraints().isUnset() ? bi.getSourceConstraints() : null;
                                if (sc == null) {
                                    factory.setPortConstraint(e, true, PortConstraints.create((byte) 2));
                                }
                                factory.setPortConstraint(e, false, PortConstraints.create((byte) 1));
                            } else {
                                where = edgeLayers.getLayer(oppData.getLayer());
                            }
                        } else {
                            GroupNode tmp = getNodeData(oppositeSide);
                            // Mirror of the source case, except that nesting either way and
                            // self-loops put the border node on the group's first layer.
                            if (isAncestor(oppositeSide, t) || isAncestor(t, tmp.node)) {
                                where = t1;
                                if (pc == null) {
                                    factory.setPortConstraint(e, false, PortConstraints.create((byte) 1));
                                }
                            } else if (t == tmp.node) {
                                PortConstraints sc = bi.getSourceConstraints() != null && !bi.getSourceConstraints().isUnset() ? bi.getSourceConstraints() : null;
                                if (sc != null && pc != null && sc.isRight() && (pc.isTop() || pc.isBottom())) {
                                    where = t2;
                                } else {
                                    where = t1;
                                }
                                if (pc == null) {
                                    factory.setPortConstraint(e, false, PortConstraints.create((byte) 1));
                                }
                            } else if (t1.getIndex() <= tmp.lastLayer.getIndex()) {
                                if (t2.getIndex() >= tmp.firstLayer.getIndex()) {
                                    int cutTop = Math.max(t1.getIndex(), tmp.firstLayer.getIndex());
                                    int cutBot = Math.min(t2.getIndex(), tmp.lastLayer.getIndex());
                                    if (cutBot < cutTop) {
                                        throw new IllegalStateException("huh?");
                                    }
                                    where = edgeLayers.getLayer((cutTop + cutBot) / 2);
                                } else {
                                    where = t2;
                                }
                            } else {
                                where = t1;
                            }
                        }
                        v = factory.createBorderNode(t, gizmo, where, e);
                        if (pr != null) {
                            deputy.put(pr, v);
                        }
                        p.add(v);
                        layerStore.bindItem((Object) v, gizmo);
                    }
                    YPoint point = graph.getTargetPointAbs(e);
                    graph.changeEdge(e, e.source(), v);
                    graph.setCenter(v, point);
                    graph.setTargetPointRel(e, YPoint.NONE);
                }
            }
            if (DEBUG) break;
        }
        setUp();

        // With a spacing spec, each new border node gets x and y offsets of half the spacing
        // height; both offset providers must then be NodeMaps registered on the graph.
        YDimension si = getSpacingSpec();
        if (si != null) {
            double offs = si.height * 0.5;
            NodeMap xOffs = (NodeMap) graph.getDataProvider(NodeOffsetKeys.X_OFFSET_KEY);
            NodeMap yOffs = (NodeMap) graph.getDataProvider(NodeOffsetKeys.Y_OFFSET_KEY);
            for (NodeCursor nc = p.nodes(); nc.valid(); nc.next()) {
                Node n = nc.node();
                xOffs.setDouble(n, offs);
                yOffs.setDouble(n, offs);
                if (DEBUG) break;
            }
        }
    }

    /**
     * Spacing comes from the SPACING_KEY provider queried with the graph itself; null when no
     * provider is registered.
     */
    private YDimension getSpacingSpec() {
        DataProvider dp = graph.getDataProvider(DebugFlags.SPACING_KEY);
        if (dp == null) {
            return null;
        }
        return (YDimension) dp.get(graph);
    }

    private boolean isEdgeBalancedLeft(Node t1, Edge e1, ItemLookup dp) {
        return matchesEdgeType(t1, e1, dp, (byte) 8);
    }

    private boolean isRightEdge(Node t1, Edge e1, ItemLookup dp) {
        return matchesEdgeType(t1, e1, dp, (byte) 4);
    }

    /**
     * Uses the source constraints when t1 is the edge's source, so a self-loop is judged by its
     * source end, and the target constraints otherwise.
     */
    private boolean matchesEdgeType(Node t1, Edge e1, ItemLookup dp, byte type) {
        boolean isIncoming = t1 == e1.source();
        EdgeData bi = dp.lookup(e1);
        PortConstraints pc =
                isIncoming ? bi.getSourceConstraints() : bi.getTargetConstraints();
        return pc != null && pc.getType() == type;
    }

    /**
     * Tries the first element of order and otherwise scans for the first kind 12 node of host.
     */
    private Node findBeginNode(Node host, ChainList order, ItemLookup dp) {
        Node n = (Node) order.first();
        if (dp.lookup(n).getKind() == 12) {
            return n;
        }
        return findEndNode(host, order, dp, (byte) 12);
    }

    /**
     * Tries the last element of order and otherwise scans for the first kind 13 node of host.
     */
    private Node findEndNode(Node host, ChainList order, ItemLookup dp) {
        Node n = (Node) order.last();
        if (dp.lookup(n).getKind() == 13) {
            return n;
        }
        return findEndNode(host, order, dp, (byte) 13);
    }

    /**
     * Skips elements that are not nodes, since group layers may also hold GroupNode objects;
     * returns null when no node of host has the given kind.
     */
    private Node findEndNode(Node host, ChainList order, ItemLookup dp, byte kind) {

        final boolean DEBUG = DebugFlags.DEBUG;
        for (Handle h = order.firstCell(); h != null; h = h.next()) {
            if (h.element() instanceof Node) {
                Node n = (Node) h.element();
                NodeData d = dp.lookup(n);
                if ((d.getGroup() == host) && (d.getKind() == kind)) {
                    return n;
                }
            }
            if (DEBUG) break;
        }
        return null;
    }

    void reconnectPendingEdges() {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) return;
        for (ElementCursor ec = pendingEdges.cursor(); ec.valid(); ec.next()) {
            ((EdgeReroute) ec.element()).reconnect();
            if (DEBUG) break;
        }
    }

    /**
     * Rebuilds reversedEdges from scratch. The constraints must be the very same object at both
     * ends and the edge is hidden at once, so later ordering steps do not see it. The graph and
     * lookup parameters shadow the fields.
     */
    void bindEdges(LayoutGraph graph, ItemLookup dataProvider) {
        final boolean DEBUG = DebugFlags.DEBUG;
        reversedEdges.clear();
        EdgeCursor ec = graph.edges();
        while (ec.valid()) {
            Edge e = ec.edge();
            EdgeData bi = dataProvider.lookup(e);
            NodeData gaSource = dataProvider.lookup(e.source());
            NodeData gaTarget = dataProvider.lookup(e.target());

            PortConstraints pc = bi.getSourceConstraints();
            if (gaSource.getKind() == 15 && gaTarget.getKind() == gaSource.getKind()
                    && gaSource.getGroup() == gaTarget.getGroup()
                    && pc != null && pc == bi.getTargetConstraints()
                    && (pc.isTop() || pc.isBottom())) {
                reversedEdges.add(e);
                graph.hideEdge(e);
            }
            ec.next();
            if (DEBUG) break;
        }
    }

    /**
     * Span is the larger of the edge size's left and right or 15, offset its height or 5, plus
     * half the spacing height. The result is half spacing plus offset plus the larger of span and
     * tallest label: with no size, a label 20 high and spacing height 10, it is 5 + 5 + 20 = 30.
     */
    private double computeEdgeSpan(Edge e1) {
        final boolean DEBUG = DebugFlags.DEBUG;
        EdgeSize sz = dataProvider.lookup(e1).getEdgeSize();
        double span = sz != null ? Math.max(sz.getLeft(), sz.getRight()) : 15.0;
        double max = 0.0;
        EdgeLabelLayout labels[] = graph.getEdgeLabelLayout(e1);
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                max = Math.max(max, labels[i].getBox().getHeight());
                if (DEBUG) break;
            }
        }
        double offs = sz != null ? sz.getHeight() : 5.0;
        YDimension si = getSpacingSpec();

        return (si != null ? si.height * 0.5 : 0.0) + offs + Math.max(max, span);
    }

    /**
     * Uses the size's left side when t1 is the source of an edge that is not reversed or the
     * target of a reversed one, otherwise its right side. Left 8, height 4 and spacing height 10
     * give 5 + 4 + 8 = 17; without a size only half spacing plus 5 remain.
     */
    private double computeEdgeOffset(Edge e1, Node t1) {
        double horizontalSpan = 0.0;
        EdgeSize sz = dataProvider.lookup(e1).getEdgeSize();
        if (sz != null) {
            boolean reversed = dataProvider.lookup(e1).isReversed();
            if ((e1.source() == t1 && !reversed) || (e1.target() == t1 && reversed)) {
                horizontalSpan = sz.getLeft();
                if (DebugFlags.DEBUG) {
                    horizontalSpan = sz.getRight();
                }
            } else {
                horizontalSpan = sz.getRight();
            }
        }
        double offs = sz != null ? sz.getHeight() : 5.0;
        YDimension si = getSpacingSpec();
        return (si != null ? si.height * 0.5 : 0.0) + offs + horizontalSpan;
    }

    /**
     * Moves edge ends away from kind 15 nodes onto the begin or end border node of their group
     * layer, queues records so reconnectPendingEdges can undo each move, and grows the host's
     * offsets to fit the edges. Nodes left with no edges and no items are hidden and removed from
     * both their layer and group layer.
     */
    void routeAndMove(ChainGroup edgeLayers, RoutingCallback callback) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        pendingEdges.clear();

        NodeMap xOffs = (NodeMap) graph.getDataProvider(NodeOffsetKeys.X_OFFSET_KEY);
        NodeMap yOffs = (NodeMap) graph.getDataProvider(NodeOffsetKeys.Y_OFFSET_KEY);

        // the reversed edges between link nodes are attached to a border node of their group
        for (EdgeCursor ec = reversedEdges.edges(); ec.valid(); ec.next()) {
            Edge e = ec.edge();
            graph.resetPath(e);
            Node g = e.source();
            NodeData gaW = dataProvider.lookup(g);
            Node t = e.target();
            NodeData gaS = dataProvider.lookup(t);

            boolean isBalanced = isEdgeBalancedLeft(g, e, dataProvider);

            Node parent = gaW.getAssociatedNode();
            GroupLayer sourceLayer = getNodeData(parent).getLayer(gaW.getLayer());
            if (DEBUG) break;

            // Type 8 edges go to the first kind 12 node of the group layer and the rest to the
            // last kind 13 node.
            Node host = isBalanced
                    ? findBeginNode(parent, sourceLayer, dataProvider)
                    : findEndNode(parent, sourceLayer, dataProvider);

            pendingEdges.add(new EdgeReroute(e, g, host));
            pendingEdges.add(new EdgeReroute(e, t, host));
            graph.changeEdge(e, host, host);
            LabelNode targetLayer_ = edgeLayers.getLayer(gaW.getLayer());

            if (g.degree() == 0 && gaW.getItemCount() == 0) {
                graph.hideNode(g);
                targetLayer_.getNodes().remove(g);
                getNodeData(gaW.getGroup()).getLayer(gaW.getLayer()).remove(g);
            }
            targetLayer_.setNodes(targetLayer_.getNodes());

            targetLayer_ = edgeLayers.getLayer(gaS.getLayer());

            if (t.degree() == 0 && gaS.getItemCount() == 0) {
                graph.hideNode(t);
                targetLayer_.getNodes().remove(t);
                getNodeData(gaS.getGroup()).getLayer(gaS.getLayer()).remove(t);
            }
            targetLayer_.setNodes(targetLayer_.getNodes());

            // Offsets only grow through max, so a host shared by several edges keeps room for the
            // widest; type 8 edges widen x and the rest widen y.
            if (isBalanced) {
                xOffs.setDouble(host, Math.max(xOffs.getDouble(host), computeEdgeSpan(e)));
                if (DEBUG) {
                    yOffs.setDouble(host, Math.max(yOffs.getDouble(host), computeEdgeSpan(e)));
                }
            } else {
                yOffs.setDouble(host, Math.max(yOffs.getDouble(host), computeEdgeSpan(e)));
            }

            callback.edgeRerouted(graph, e);
        }
        for (int layerIndex = 0; layerIndex < edgeLayers.layerCount(); ++layerIndex) {

            LabelNode layer = edgeLayers.getLayer(layerIndex);

            boolean modified = false;

            for (Handle h = layer.getNodes().firstCell(); h != null; h = h.next()) {

                Node scan = (Node) h.element();
                NodeData ga = dataProvider.lookup(scan);

                if (ga.getKind() == 15) {
                    final DebugFlags.ArcInfo go = (DebugFlags.ArcInfo) ga;
                    // The edges are copied into a fresh list because changeEdge alters the node's
                    // own adjacency during the loop.
                    for (EdgeCursor ec = new EdgeList(scan.edges()).edges(); ec.valid(); ec.next()) {

                        Edge e = ec.edge();
                        boolean isBalanced = isEdgeBalancedLeft(scan, e, dataProvider);
                        boolean isRight = isRightEdge(scan, e, dataProvider);
                        if (DEBUG) break;

                        if (isBalanced || isRight) {

                            // pull the edge end to the border node of the group layer
                            Node parent = go.getAssociatedNode();
                            GroupLayer sourceLayer = getNodeData(parent).getLayer(go.getLayer());

                            Node host = isBalanced
                                    ? findBeginNode(parent, sourceLayer, dataProvider)
                                    : findEndNode(parent, sourceLayer, dataProvider);

                            pendingEdges.add(new EdgeReroute(e, scan, host));

                            if (e.source() == scan) {
                                graph.changeEdge(e, host, e.target());
                                if (DEBUG) {
                                    graph.changeEdge(e, e.source(), host);
                                }
                            } else {
                                graph.changeEdge(e, e.source(), host);
                            }

                            dataProvider.lookup(e).getEdgeSize();

                            if (isBalanced) {
                                xOffs.setDouble(host, Math.max(xOffs.getDouble(host), computeEdgeOffset(e, scan)));
                                if (DEBUG) {
                                    yOffs.setDouble(host, Math.max(yOffs.getDouble(host), computeEdgeOffset(e, scan)));
                                }
                            } else {
                                yOffs.setDouble(host, Math.max(yOffs.getDouble(host), computeEdgeOffset(e, scan)));
                            }

                            if (scan.degree() == 0 && ga.getItemCount() == 0) {
                                graph.hideNode(scan);
                                layer.getNodes().removeCell(h);
                                modified = true;
                                getNodeData(go.getGroup()).getLayer(go.getLayer()).remove(scan);
                            }
                        }
                        if (DEBUG) break;
                    }

                    // Edges held in the node's edge cells are moved the same way and also handed
                    // over to the host's cell list, so the host owns them afterwards.
                    Handle eh = ga.getEdgeCells();
                    while (eh != null) {

                        Edge e = (Edge) eh.element();
                        boolean isBalanced = isEdgeBalancedLeft(scan, e, dataProvider);
                        boolean isRight = isRightEdge(scan, e, dataProvider);
                        if (DEBUG) break;

                        if (isBalanced || isRight) {

                            Node parent = go.getAssociatedNode();
                            GroupLayer sourceLayer = getNodeData(parent).getLayer(go.getLayer());

                            Node host =
                                    isBalanced
                                    ? findBeginNode(parent, sourceLayer, dataProvider)
                                    : findEndNode(parent, sourceLayer, dataProvider);

                            ((DebugFlags.ArcInfo) dataProvider.lookup(host)).addEdge(e);
                            go.removeEdgeCell(eh);

                            pendingEdges.add(new EdgeReroute(e, scan, host));
                            if (e.source() == scan) {
                                graph.changeEdge(e, host, e.target());
                                if (DEBUG) {
                                    graph.changeEdge(e, e.source(), host);
                                }
                            } else {
                                graph.changeEdge(e, e.source(), host);
                            }
                            if (isBalanced) {
                                xOffs.setDouble(host, Math.max(xOffs.getDouble(host), computeEdgeOffset(e, scan)));
                                if (DEBUG) {
                                    yOffs.setDouble(host, Math.max(yOffs.getDouble(host), computeEdgeOffset(e, scan)));
                                }
                            } else {
                                yOffs.setDouble(host, Math.max(yOffs.getDouble(host), computeEdgeOffset(e, scan)));
                            }

                            if (scan.degree() == 0 && ga.getItemCount() == 0) {
                                graph.hideNode(scan);
                                layer.getNodes().removeCell(h);
                                modified = true;
                                getNodeData(go.getGroup()).getLayer(go.getLayer()).remove(scan);
                            }
                        }
                        eh = eh.next();
                    }
                }
                if (DEBUG) break;
            }
            // The layer's list is set again only when a cell was removed.
            if (modified) {
                layer.setNodes(layer.getNodes());
            }
            if (DEBUG) return;
        }
    }

    /**
     * Puts back edge ends recorded by redistributeLinkEdges: the recorded node is reinserted if
     * hidden, centred where the current end node sits and reconnected, and the absolute end point
     * is restored so the path does not move. The maps are not cleared.
     */
    void routeLabels(LayoutGraph graph) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }

        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
            Edge n = ec.edge();

            // source end was moved to another node
            Node w = (Node) edgeToSource.get(n);
            if (w != null) {
                if (!graph.contains(w)) {
                    graph.reInsertNode(w);
                }
                YPoint point = graph.getSourcePointAbs(n);
                graph.setCenter(w, graph.getCenter(n.source()));
                graph.changeEdge(n, w, n.target());
                graph.setSourcePointAbs(n, point);
            }

            // target end was moved to another node
            w = (Node) edgeToTarget.get(n);
            if (w != null) {
                if (!graph.contains(w)) {
                    graph.reInsertNode(w);
                }
                YPoint point = graph.getTargetPointAbs(n);
                graph.setCenter(w, graph.getCenter(n.target()));
                graph.changeEdge(n, n.source(), w);
                graph.setTargetPointAbs(n, point);
            }
            if (DEBUG) break;
        }
    }

    /**
     * For kind 15 nodes whose first edge passes the test below, moves all of their cell edges to
     * the first or last element of the group layer and records the original node in edgeToSource
     * or edgeToTarget. Nodes left empty are hidden and dropped, and layers are re-indexed
     * afterwards.
     */
    void redistributeLinkEdges(ChainGroup edgeLayers) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        for (int i = 0; i < edgeLayers.layerCount(); ++i) {
            LabelNode ln = edgeLayers.getLayer(i);
            ChainList groupLayer = null;
            boolean removed = false;
            if (DEBUG) return;
            for (Handle h = ln.getNodes().firstCell(); h != null; h = h.next()) {
                Node n = (Node) h.element();
                NodeData data = dataProvider.lookup(n);
                if (data.getKind() == 15) {
                    Handle edgeCell = data.getEdgeCells();
                    if (edgeCell != null) {
                        DebugFlags.LinkNodeInfo link = (DebugFlags.LinkNodeInfo) data;
                        GroupNode group = getNodeData(link.getGroup());
                        Edge first = (Edge) edgeCell.element();
                        EdgeData ed = dataProvider.lookup(first);
                        PortConstraints pc = first.source() == n ? ed.getSourceConstraints() : ed.getTargetConstraints();
                        DebugFlags.ArcInfo opposite = (DebugFlags.ArcInfo) dataProvider.lookup(first.opposite(n));
                        // Only the first edge is tested: its other end must be outside this
                        // group's node and not of kind 8 or 9, with no left or right constraint.
                        // The edge must be type 4, or not go upwards from the group's first layer,
                        // or not go downwards from its last layer.
                        if (opposite.getGroup() != group.node && opposite.getKind() != 8 && opposite.getKind() != 9
                                && (pc == null || !pc.isLeft() && !pc.isRight()) && (ed.getType() == 4 || (group.firstLayer.getIndex()
                                != link.getLayer() || !ed.isUpwards()) && (group.lastLayer.getIndex() != link.getLayer() || ed.isUpwards()))) {
                            groupLayer = group.getLayer(link.getLayer());
                            Node begin = (Node) groupLayer.first();
                            Node end = (Node) groupLayer.last();
                            DebugFlags.ArcInfo beginInfo = (DebugFlags.ArcInfo) dataProvider.lookup(begin);
                            DebugFlags.ArcInfo endInfo = (DebugFlags.ArcInfo) dataProvider.lookup(end);
                            while (edgeCell != null) {
                                Edge e = (Edge) edgeCell.element();
                                Node other = e.opposite(n);
                                DebugFlags.ArcInfo otherInfo = (DebugFlags.ArcInfo) dataProvider.lookup(other);
                                Node target;
                                DebugFlags.ArcInfo targetInfo;
                                // Other ends left of the begin node go to begin and right of the
                                // end node go to end; between them, ends left of the link node go
                                // to end and the rest to begin. With begin 2, end 9 and link 5,
                                // positions 1, 3, 7 and 10 go to begin, end, begin and end, using
                                // positions from assignPositions.
                                if (otherInfo.getPosition() < beginInfo.getPosition()) {
                                    target = begin;
                                    targetInfo = beginInfo;
                                } else if (otherInfo.getPosition() > endInfo.getPosition()) {
                                    target = end;
                                    targetInfo = endInfo;
                                } else if (link.getPosition() > otherInfo.getPosition()) {
                                    target = end;
                                    targetInfo = endInfo;
                                } else {
                                    target = begin;
                                    targetInfo = beginInfo;
                                }
                                targetInfo.addEdge(e);
                                link.removeEdgeCell(edgeCell);
                                if (e.source() == n) {
                                    graph.changeEdge(e, target, e.target());
                                    edgeToSource.set(e, n);
                                    if (DEBUG) {
                                        graph.changeEdge(e, e.source(), target);
                                        edgeToTarget.set(e, n);
                                    }
                                } else {
                                    graph.changeEdge(e, e.source(), target);
                                    edgeToTarget.set(e, n);
                                }
                                edgeCell = edgeCell.next();
                                if (DEBUG) break;
                            }
                            if (n.degree() == 0 && link.getItemCount() == 0) {
                                graph.hideNode(n);
                                ln.getNodes().removeCell(h);
                                groupLayer.remove(n);
                                removed = true;
                            }
                        }
                    }
                }
                if (DEBUG) break;
            }
            if (removed) {
                ln.setNodes(ln.getNodes());
                // drop the nodes that are no longer in the graph
                for (Handle c = groupLayer.firstCell(); c != null; c = c.next()) {
                    if (c.element() instanceof Node && ((Node) c.element()).getGraph() == null) {
                        groupLayer.removeCell(c);
                    }
                }
            }
        }
        reindexLayers(edgeLayers);
    }

    /**
     * After reindexing, each layer's current list is applied as its order and set again on the
     * layer.
     */
    void reindexLayers(ChainGroup edgeLayers) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        layerStore.reindex(edgeLayers, dataProvider);
        for (int i = 0; i < edgeLayers.layerCount(); ++i) {
            NodeList order = edgeLayers.getLayer(i).getNodes();
            layerStore.applyOrder(i, order.firstCell());
            edgeLayers.getLayer(i).setNodes(order);
            if (DEBUG) break;
        }
    }

    /**
     * Moves edges off kind 15 nodes and border nodes back onto their group node and clips each
     * path where it enters the group's bounds. Kind 15 nodes are removed afterwards; edges of type
     * 6 at border nodes are left alone. Group bounds must already exist, as set by computeBounds.
     */
    void restoreBorderEdges() {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        boolean keepPath = false;
        for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
            Node n = nc.node();
            NodeData data = dataProvider.lookup(n);
            if (data.getKind() == 15) {
                for (EdgeCursor ec = new EdgeList(n.inEdges()).edges(); ec.valid(); ec.next()) {
                    Edge e = ec.edge();
                    dataProvider.lookup(e);
                    GroupNode group = getNodeData(data.getGroup());
                    Node groupNode = group.node;
                    Rectangle2D bounds = group.bounds;
                    // The path is read before changeEdge and written back after it; in-edges are
                    // clipped at their end and out-edges at their start.
                    ChainList path = graph.getPoints(e);
                    if (!keepPath) {
                        clipPath(path, false, true,
                                new YRectangle(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
                    }
                    graph.changeEdge(e, e.source(), groupNode);
                    graph.setPoints(e, path);
                    if (DEBUG) break;
                }
                for (EdgeCursor ec = new EdgeList(n.outEdges()).edges(); ec.valid(); ec.next()) {
                    Edge e = ec.edge();
                    dataProvider.lookup(e);
                    GroupNode group = getNodeData(data.getGroup());
                    Node groupNode = group.node;
                    ChainList path = graph.getPoints(e);
                    Rectangle2D bounds = group.bounds;
                    graph.changeEdge(e, groupNode, e.target());
                    if (!keepPath) {
                        clipPath(path, true, false,
                                new YRectangle(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
                    }
                    graph.setPoints(e, path);
                    if (DEBUG) break;
                }
                graph.removeNode(n);
            } else if (data.getKind() == 12 || data.getKind() == 13) {
                for (EdgeCursor ec = new EdgeList(n.edges()).edges(); ec.valid(); ec.next()) {
                    Edge e = ec.edge();
                    Node other = e.opposite(n);
                    dataProvider.lookup(other);
                    if (dataProvider.lookup(e).getType() != 6) {
                        GroupNode group = getNodeData(data.getGroup());
                        Node groupNode = group.node;
                        if (e.target() == n) {
                            ChainList path = graph.getPoints(e);
                            Rectangle2D bounds = group.bounds;
                            if (!keepPath) {
                                clipPath(path, false, true,
                                        new YRectangle(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
                            }
                            graph.changeEdge(e, e.source(), groupNode);
                            graph.setPoints(e, path);
                        } else if (e.source() == n) {
                            ChainList path = graph.getPoints(e);
                            Rectangle2D bounds = group.bounds;
                            graph.changeEdge(e, groupNode, e.target());
                            if (!keepPath) {
                                clipPath(path, true, false,
                                        new YRectangle(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
                            }
                            graph.setPoints(e, path);
                        }
                    }
                    if (DEBUG) break;
                }
            }
            if (DEBUG) return;
        }
    }

    /**
     * After the layer update, each border node with a spacing spec gets a height of at least
     * spacing width times its edges not of type 6. Three such edges with width 10 and a current
     * height of 20 give 30.
     */
    void resizeBorderNodes(ChainGroup edgeLayers) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        for (int i = 0; i < edgeLayers.layerCount(); ++i) {
            layerStore.updateLayerNodes(edgeLayers.getLayer(i), graph);
            if (DEBUG) break;
        }
        YDimension spec = getSpacingSpec();
        if (spec != null) {
            for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
                Node n = nc.node();
                byte kind = dataProvider.lookup(n).getKind();
                if (kind == 12 || kind == 13) {
                    int count = 0;
                    for (EdgeCursor ec = n.edges(); ec.valid(); ec.next()) {
                        if (dataProvider.lookup(ec.edge()).getType() != 6) {
                            count++;
                        }
                        if (DEBUG) break;
                    }
                    double max = Math.max(count * spec.width, graph.getHeight(n));
                    graph.setSize(n, new YDimension(graph.getWidth(n), max));
                }
                if (DEBUG) return;
            }
        }
    }

    /**
     * Numbers nodes from 0 in layer order; the counter advances for every node, so ArcInfo nodes
     * get their true slot even when other nodes sit between them.
     */
    void assignPositions(ChainGroup edgeLayers) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        for (int i = 0; i < edgeLayers.layerCount(); ++i) {
            LabelNode ln = edgeLayers.getLayer(i);
            int position = 0;
            for (Handle h = ln.getNodes().firstCell(); h != null; h = h.next(), ++position) {
                NodeData data = dataProvider.lookup((Node) h.element());
                if (data instanceof DebugFlags.ArcInfo) {
                    ((DebugFlags.ArcInfo) data).setPosition(position);
                }
                if (DEBUG) break;
            }
        }
    }

    // removes the path points inside the rectangle and adds a point on its border instead
    void clipPath(ChainList path, boolean fromStart, boolean fromEnd, YRectangle rect) {
        if (path.size() < 2) {
            return;
        }
        ChainList backup = new ChainList(path.cursor());
        if (fromStart) {
            YPoint inside = null;
            YPoint outside = null;
            while (!path.isEmpty()) {
                if (rect.contains((YPoint) path.first())) {
                    inside = (YPoint) path.pop();
                } else {
                    outside = (YPoint) path.first();
                    break;
                }
            }
            if (inside != null) {
                path.addFirst(clipPoint(inside, outside, rect));
            }
        }
        if (fromEnd) {
            YPoint inside = null;
            YPoint outside = null;
            while (!path.isEmpty()) {
                if (rect.contains((YPoint) path.last())) {
                    inside = (YPoint) path.popLast();
                } else {
                    outside = (YPoint) path.last();
                    break;
                }
            }
            if (inside != null) {
                path.addLast(clipPoint(inside, outside, rect));
            }
        }
        if (path.size() < 2) {
            path.clear();
            path.splice(backup);
        }
    }

    /**
     * True when the absolute x and y differences agree within 0.001, as for (0,0) to (3,3); a
     * zero-length segment also counts.
     */
    private static boolean isDiagonal(YPoint m1, YPoint m2) {
        return Math.abs(Math.abs(m1.x - m2.x) - Math.abs(m1.y - m2.y)) < 0.001;
    }

    /**
     * Diagonal segments are cut exactly against the rectangle border. Otherwise the inner point is
     * moved only along the axes on which the outer point lies beyond the rectangle, to that side,
     * giving a border point for axis-parallel segments.
     */
    private YPoint clipPoint(YPoint m1, YPoint m2, YRectangle rect) {
        if (m1 != null && m2 != null) {
            if (isDiagonal(m1, m2)) {
                return BorderLine.intersect(new BorderLine(rect), new LineSegment(m1, m2), 0.001);
            }
            double x = m1.getX();
            double y = m1.getY();
            if (m2.x < rect.getX()) {
                x = rect.getX();
            } else if (m2.x > rect.getX() + rect.getWidth()) {
                x = rect.getX() + rect.getWidth();
            }
            if (m2.y < rect.getY()) {
                y = rect.getY();
            } else if (m2.y > rect.getY() + rect.getHeight()) {
                y = rect.getY() + rect.getHeight();
            }
            return new YPoint(x, y);
        }
        return null;
    }

    /**
     * For layers of type 1, scans nodes left to right with a stack of groups starting at the root:
     * kind 12 enters the node's group, kind 13 returns to the enclosing one, and kinds 1 and 4 are
     * labelled with and added to the current group. Correct results need begin and end nodes
     * properly nested in each layer's order.
     */
    public void assignLabelGroups(ChainGroup edgeLayers, DummyNodeFactory factory) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < edgeLayers.layerCount(); ++i) {
            LabelNode ln = edgeLayers.getLayer(i);
            if (ln.getType() == 1) {
                found = true;
                GroupNode current = this.layerStore;
                ChainList stack = new ChainList();
                stack.add(current);
                for (Handle h = ln.getNodes().firstCell(); h != null; h = h.next()) {
                    Node n = (Node) h.element();
                    DebugFlags.ArcInfo info = (DebugFlags.ArcInfo) dataProvider.lookup(n);
                    if (info.getKind() == 1 || info.getKind() == 4) {
                        info.setLabel(current.node);
                        current.addNode(n);
                        this.layerStore.registerNode(current.node, info);
                    } else if (info.getKind() == 12) {
                        current = getNodeData(info.getGroup());
                        stack.push(current);
                    } else if (info.getKind() == 13) {
                        stack.pop();
                        current = (GroupNode) stack.peek();
                    }
                    if (DEBUG) break;
                }
            }
            if (DEBUG) break;
        }
        // Layering and positions are refreshed only when at least one such layer was found.
        if (found) {
            routeBelow(edgeLayers);
            assignPositions(edgeLayers);
        }
    }

    boolean isBorderNode(Node n) {
        byte kind = dataProvider.lookup(n).getKind();
        return kind == 12 || kind == 13;
    }

    /**
     * Clears both end constraints, and the group ids on edge data that has them, for every edge
     * touching a group node; the two tests are the same, so both ends are always cleared together.
     */
    void clearPortConstraints() {
        final boolean DEBUG = DebugFlags.DEBUG;
        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
            Edge e = ec.edge();
            if (hasGroup(e.source()) || hasGroup(e.target())) {
                EdgeData ed = dataProvider.lookup(e);
                if (ed instanceof DebugFlags.DefaultEdgeInfo) {
                    DebugFlags.DefaultEdgeInfo info = (DebugFlags.DefaultEdgeInfo) ed;
                    info.setPortConstraint(true, null);
                    info.setSourceGroupId(null);
                } else if (ed instanceof DebugFlags.PlainEdgeInfo) {
                    ((DebugFlags.PlainEdgeInfo) ed).setPortConstraint(true, null);
                }
            }
            if (hasGroup(e.target()) || hasGroup(e.source())) {
                EdgeData ed = dataProvider.lookup(e);
                if (ed instanceof DebugFlags.DefaultEdgeInfo) {
                    DebugFlags.DefaultEdgeInfo info = (DebugFlags.DefaultEdgeInfo) ed;
                    info.setPortConstraint(false, null);
                    info.setTargetGroupId(null);
                } else if (ed instanceof DebugFlags.PlainEdgeInfo) {
                    ((DebugFlags.PlainEdgeInfo) ed).setPortConstraint(false, null);
                }
            }
            if (DEBUG) break;
        }
    }

    /**
     * Extends the solver by the shortfall when its two point envelopes are closer than
     * minDistance; minimum 20 at distance 12 extends by 8 and adds 8 to total. An inactive router
     * returns total unchanged.
     */
    double ensureDistance(ConstraintSolver solver, double minDistance, double total) {
        if (isActive()) {
            double distance = solver.getPoints().getEnvelope(false, false).distanceTo(solver.getOppositePoints().getEnvelope(false, false));
            if (distance < minDistance) {
                double delta = minDistance - distance;
                solver.extend(delta);
                total += delta;
            }
        }
        return total;
    }

    /**
     * Renumbers swim lanes so a group spanning several lanes does not share a lane with
     * neighbouring items, adding each lane's total shift to shifts. swimLaneArray is rewritten in
     * place.
     */
    void shiftLanes(ChainList[] lanes, final int[] swimLaneArray, int[] shifts) {
        final boolean DEBUG = DebugFlags.DEBUG;
        final int[] gBeginSLIndex = new int[this.layerStore.groups.size()];
        final int[] gEndSLIndex = new int[this.layerStore.groups.size()];
        // orders nodes and groups by the swim lanes they occupy
        NodeComparator o = new NodeComparator() {
            public int compare(Object o1, Object o2) {
                int begin1;
                int end1;
                boolean span1;
                if (o1 instanceof Node) {
                    begin1 = end1 = swimLaneArray[((Node) o1).index()];
                    span1 = false;
                } else {
                    GroupNode g = (GroupNode) o1;
                    begin1 = gBeginSLIndex[g.index];
                    end1 = gEndSLIndex[g.index];
                    span1 = begin1 != end1;
                }
                int begin2;
                int end2;
                boolean span2;
                if (o2 instanceof Node) {
                    begin2 = end2 = swimLaneArray[((Node) o2).index()];
                    span2 = false;
                } else {
                    GroupNode g = (GroupNode) o2;
                    begin2 = gBeginSLIndex[g.index];
                    end2 = gEndSLIndex[g.index];
                    span2 = begin2 != end2;
                }
                if (!span1 && !span2) {
                    return Comparators.compare(end1, end2);
                }
                if (end1 < begin2) {
                    return -1;
                }
                if (end2 < begin1) {
                    return 1;
                }
                if (span1 && span2) {
                    if (end1 <= begin2) {
                        return -1;
                    }
                    if (end2 <= begin1) {
                        return 1;
                    }
                    return 0;
                }
                if (span1) {
                    if (begin2 >= end1) {
                        return -1;
                    }
                    if (end2 <= begin1) {
                        return 1;
                    }
                    return 0;
                }
                if (begin1 >= end2) {
                    return 1;
                }
                if (end1 <= begin2) {
                    return -1;
                }
                return 0;
            }
        };
        // Group indices are refreshed to list positions because the lane range arrays are indexed
        // by them.
        for (int i = 0; i < this.layerStore.groups.size(); i++) {
            ((GroupNode) this.layerStore.groups.get(i)).index = i;
            if (DEBUG) break;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < lanes.length; i++) {
            NodeOrderer root = this.layerStore;
            computeLaneRange(root, swimLaneArray, i, gBeginSLIndex, gEndSLIndex);
            shifts[i] += shiftLane(root, i, swimLaneArray, gBeginSLIndex, gEndSLIndex, o, 0);
            if (DEBUG) break;
        }
    }

    /**
     * Sorts the items of the group's lane and walks them, adding the running shift to every node
     * lane that is not negative. A spanning child group adds one before itself when the previous
     * item ends on its begin lane, and one after itself when the next item starts on or before its
     * end lane. The count carries through recursion into the child and is returned.
     */
    private int shiftLane(GroupNode group, int lane, int[] lanes, int[] begins, int[] ends, Comparator comparator, int shift) {
        final boolean DEBUG = DebugFlags.DEBUG;
        GroupLayer layer = group.getLayer(lane);
        ArrayList list = new ArrayList(layer);
        Comparators.sort(list, comparator);
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof GroupNode) {
                GroupNode child = (GroupNode) o;
                boolean spans = begins[child.index] != ends[child.index];
                if (spans && i > 0) {
                    Object prev = list.get(i - 1);
                    if (prev instanceof Node) {
                        // Subtracting the shift recovers the lane the previous node had before it
                        // was moved, provided shift has not grown since it was processed.
                        int prevLane = lanes[((Node) prev).index()] - shift;
                        if (prevLane == -1 || prevLane == begins[child.index]) {
                            shift++;
                        }
                    } else if (begins[((GroupNode) prev).index] == ends[child.index]) {
                        shift++;
                    }
                }
                shift = shiftLane(child, lane, lanes, begins, ends, comparator, shift);
                if (spans && i < list.size() - 1) {
                    Object next = list.get(i + 1);
                    if (next instanceof Node) {
                        if (lanes[((Node) next).index()] <= ends[child.index]) {
                            shift++;
                        }
                    } else if (begins[((GroupNode) next).index] <= ends[child.index]) {
                        shift++;
                    }
                }
            } else {
                Node n = (Node) o;
                int nodeLane = lanes[n.index()];
                if (nodeLane >= 0) {
                    lanes[n.index()] = nodeLane + shift;
                }
            }
            if (DEBUG) break;
        }
        return shift;
    }

    /**
     * Computes, bottom-up, the smallest and largest lane used by a group's items on one lane,
     * ignoring negative lanes. An empty group keeps Integer.MAX_VALUE and -1.
     */
    private void computeLaneRange(GroupNode group, int[] lanes, int lane, int[] begins, int[] ends) {
        final boolean DEBUG = DebugFlags.DEBUG;
        begins[group.index] = Integer.MAX_VALUE;
        ends[group.index] = -1;
        for (Handle h = group.getLayer(lane).firstCell(); h != null; h = h.next()) {
            if (h.element() instanceof GroupNode) {
                GroupNode child = (GroupNode) h.element();
                computeLaneRange(child, lanes, lane, begins, ends);
                int begin = begins[child.index];
                if (begin >= 0) {
                    begins[group.index] = Math.min(begins[group.index], begin);
                }
                int end = ends[child.index];
                if (end >= 0) {
                    ends[group.index] = Math.max(ends[group.index], end);
                }
            } else {
                int nodeLane = lanes[((Node) h.element()).index()];
                if (nodeLane >= 0) {
                    begins[group.index] = Math.min(begins[group.index], nodeLane);
                    ends[group.index] = Math.max(ends[group.index], nodeLane);
                }
            }
            if (DEBUG) break;
        }
    }

    /**
     * Null when inactive or when n owns no GroupNode.
     */
    GroupNode getNodeData(Node n) {
        if (!isActive()) {
            return null;
        }
        return (GroupNode) layerStore.groupMap.get(n);
    }

    public boolean isActive() {
        return layerStore.isEnabled();
    }

    public void visitChildren(Node n, EdgeVisitor visitor) {
        if (!isActive()) {
            return;
        }
        visitChildren(getNodeData(n), visitor);
    }

    /**
     * Depth-first: each leaf is passed with its immediate group's node, and nested groups are
     * entered without their own node being visited.
     */
    private void visitChildren(GroupNode group, EdgeVisitor visitor) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return;
        }
        for (Object o : group.getChildren()) {
            if (o instanceof Node) {
                visitor.visit((Node) o, group.node);
            } else if (o instanceof GroupNode) {
                visitChildren((GroupNode) o, visitor);
                if (DEBUG) break;
            }
        }
    }

    /**
     * Collects every leaf below n at any depth; nested group nodes are not included.
     */
    public NodeList getDescendants(Node n) {
        if (!isActive()) {
            return null;
        }
        final NodeList result = new NodeList();
        visitChildren(getNodeData(n), new EdgeVisitor() {
            public void visit(Node child, Node parent) {
                result.add(child);
            }
        });
        return result;
    }

    /**
     * Lists immediate children only, with nested groups represented by their nodes; n must be a
     * group node.
     */
    public NodeList getChildren(Node n) {
        final boolean DEBUG = DebugFlags.DEBUG;
        if (!isActive()) {
            return null;
        }
        GroupNode group = getNodeData(n);
        NodeList children = new NodeList();
        for (Object o : group.getChildren()) {
            if (o instanceof Node) {
                children.add(o);
            } else {
                children.add(((GroupNode) o).node);
                if (DEBUG) break;
            }
        }
        return children;
    }

    /**
     * parentOf must return a group for n; the result is that group's node.
     */
    public Node getParent(Node n) {
        if (!isActive()) {
            return null;
        }
        return layerStore.parentOf(n).node;
    }

    /**
     * Starts at n's parent, so a node is not its own ancestor. With a null ancestor, the walk ends
     * at null and returns true for every node.
     */
    public boolean isAncestor(Node n, Node ancestor) {
        Node p = getParent(n);
        while (ancestor != p && p != null) {
            p = getParent(p);
        }
        return p == ancestor;
    }

    /**
     * A null layer accepts every edge; otherwise both end nodes must lie strictly inside the given
     * group node.
     */
    boolean isEdgeOnLayer(Node layer, Edge edge) {
        if (layer == null) return true;
        Node s = edge.source();
        Node t = edge.target();
        return isAncestor(s, layer) && isAncestor(t, layer);
    }

    /**
     * Lets the shiftLanes comparator be passed as both a Comparator and a
     * Comparators.PartialOrder.
     */
    private interface NodeComparator extends Comparator, Comparators.PartialOrder {
    }

    /* reconnects an edge end from a border node back to its original node */
    class EdgeReroute {
        final Edge edge;
        final Node oldNode;
        final Node newNode;

        EdgeReroute(Edge e, Node oldNode, Node newNode) {
            this.edge = e;
            this.oldNode = oldNode;
            this.newNode = newNode;
        }

        /**
         * The edge must still touch newNode. The old node is reinserted if hidden and given
         * newNode's size and centre, then takes over the source end when newNode is the source,
         * otherwise the target end. For the self-loop from routeAndMove, the first record restores
         * the source, and the second then sees host only at the target and restores that.
         */
        private void reconnect() {
            if (edge.source() != newNode && edge.target() != newNode) {
                throw new RuntimeException("Edge should contain endpoint " + newNode);
            }
            if (!graph.contains(oldNode)) {
                graph.reInsertNode(oldNode);
            }
            graph.setSize(oldNode, graph.getSize(newNode));
            graph.setCenter(oldNode, graph.getCenter(newNode));
            if (edge.source() == newNode) {
                graph.changeEdge(edge, oldNode, edge.target());
                if (!DebugFlags.DEBUG) {
                    return;
                }
            }
            graph.changeEdge(edge, edge.source(), oldNode);
        }
    }

    /**
     * Value key for deputy: two pairs are equal when both elements are equal, and the hash follows
     * the usual 31-based combination.
     */
    class NodePair {

        final Object first;
        final Object second;

        NodePair(Object a, Object b) {
            this.first = a;
            this.second = b;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            NodePair nodePair = (NodePair) o;
            if (first != null ? !first.equals(nodePair.first) : nodePair.first != null) return false;
            return second != null ? second.equals(nodePair.second) : nodePair.second == null;
        }

        public int hashCode() {
            int result = first != null ? first.hashCode() : 0;
            result = 31 * result + (second != null ? second.hashCode() : 0);
            return result;
        }
    }

    /**
     * Receives each leaf and the node of the group that directly contains it.
     */
    public interface EdgeVisitor {
        void visit(Node n, Node parent);
    }
}
