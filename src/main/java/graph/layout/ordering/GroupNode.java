package graph.layout.ordering;

import java.awt.geom.Rectangle2D;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import y.algo.GraphClosure;
import app.graph.GraphPredicates;
import y.base.ChainList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeList2;
import y.base.Graph;
import y.base.Handle;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.BorderInsets;
import y.geom.Point2DOffset;
import y.geom.Rectangle2D2;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;
import layout.sequence.PointUtil;
import y.layout.grouping.GroupingKeys;
import y.util.Comparators;
import y.util.GraphFactory;

/**
 * One group of the hierarchy; collectDescendants enters the group in each of its parent's layers
 * from its minRank to its maxRank.
 */
class GroupNode {
    GroupNode parent;
    /**
     * The group's graph node, or null; when it is null the constructor leaves insets unset and
     * applyBounds only recurses without resizing anything.
     */
    Node node;
    /**
     * Members in insertion order, each either a Node or a child GroupNode; memberSet mirrors it so
     * addChild can skip duplicates.
     */
    private ChainList children;
    /**
     * First and last rank the group occupies, compared by getIndex; minRank is also the base of
     * layers, so layers[0] belongs to rank minRank.getIndex().
     */
    Interval minRank;
    Interval maxRank;
    /**
     * Per-rank totals and counts of node weights that computeWeights rebuilds for one rank; a
     * group's values include those of its child groups on that rank.
     */
    float sumPrimary;
    float sumSecondary;
    int countPrimary;
    int countSecondary;
    float sumAll;
    float sumEdges;
    int countAll;
    int countEdges;
    /**
     * One slot per rank from minRank to maxRank inclusive; null until collectDescendants or one of
     * the create methods allocates it.
     */
    LayerSlot[] layers;
    /**
     * Averaged weight for the last rank passed to computeWeights; sortByWeight compares it
     * directly against plain node weights.
     */
    private float weight;
    /**
     * Position among sibling groups in the parent's current layer, counted from 0; numberChildren
     * sets -1 when the rank is outside this group's range, and compareOrder ignores negative
     * values.
     */
    int order;
    Handle pendingEdges;
    /**
     * Indices of sibling groups that lie to the right of this one, directly or through a chain of
     * neighbours, as built by the parent's computeAdjacency from the transitive closure.
     */
    BitSet successors;
    /**
     * Index among siblings that the parent's computeAdjacency assigns in first-seen order; it
     * addresses the successors bit sets, so it only compares groups with the same parent.
     */
    int index;
    int depth;
    /**
     * Marks a group as already placed during resolveLayerCrossings; it starts from countSecondary
     * and becomes true once the group has been moved or left in place.
     */
    boolean hasIncoming;
    Rectangle2D bounds;
    double leftMargin;
    double rightMargin;
    /**
     * Position and size of the group node's layout at construction time; set only when a node is
     * given.
     */
    public Rectangle2D2 insets;
    /**
     * Outermost ranks of the group, compared by identity in computeBounds to decide where top and
     * bottom constraints are built; propagateExtents widens them to cover the children.
     */
    public Interval firstRank;
    public Interval lastRank;
    EdgeRouter context;
    /**
     * Hash lookup for children, so addChild and pruneEdges keep both collections in step.
     */
    HashSet memberSet;
    private static final int KIND_FORWARD = 2;
    private static final int KIND_BACKWARD = 1;
    /**
     * Starting value for the lower bound of this group's bottom constraint in computeBounds; a
     * GROUP_OFFSET_KEY offset is added to it when one is present.
     */
    double baseOffset;
    double extraOffset;
    /**
     * Sort keys for the type 15 nodes that computeLayerOffsets moves: the average neighbour
     * position, negated for nodes sent to the last end.
     */
    HashMap offsetByNode;

    /**
     * A given node must belong to a LayoutGraph, because its layout is read through that cast to
     * fill insets.
     */
    GroupNode(EdgeRouter context, Node node) {
        offsetByNode = new HashMap();
        this.context = context;
        if (node != null) {
            this.node = node;
            NodeLayout layout = ((LayoutGraph) node.getGraph()).getLayout(node);
            this.insets = new Rectangle2D2(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
        }
        this.children = new ChainList();
        this.memberSet = new HashSet();
    }

    /**
     * Appends the child only if it is not already a member, so adding the same node or group twice
     * leaves one entry.
     */
    void addChild(Object child) {
        if (!this.memberSet.contains(child)) {
            this.children.addLast(child);
            this.memberSet.add(child);
        }
    }

    // Type 15 nodes are moved next to the group border they are closest to, judged by the
    // average position of their edges' opposite nodes.
    public void computeLayerOffsets(ChainGroup group, int rank, EdgeInfoMap infos) {
        boolean stop = DebugFlags.stop;
        // Ranks outside the group's range, and groups without a range, are left untouched, and so
        // are their child groups on that rank.
        if (this.minRank != null && this.maxRank != null && this.minRank.getIndex() <= rank && this.maxRank.getIndex() >= rank) {
            boolean found = false;
            LayerSlot layer = this.getLayer(rank);
            EdgeList2 nearFirst = null;
            EdgeList2 nearLast = null;
            // The positions of the layer's first and last entries are the two reference points;
            // these entries are read as nodes, so the layer must start and end with plain nodes
            // such as the type 12 and 13 borders.
            int firstPosition = infos.getInfo((Node) layer.first()).getPosition();
            int lastPosition = infos.getInfo((Node) layer.last()).getPosition();
            Handle handle = layer.firstHandle();
            boolean flag;
            while (true) {
                if (handle != null) {
                    flag = handle.getInfo() instanceof Node;
                    if (stop) {
                        break;
                    }
                    step: {
                        if (flag) {
                            Node layerNode = (Node) handle.getInfo();
                            GraphAccessor info = infos.getInfo(layerNode);
                            // Only type 15 nodes move; the first one found clears the key map and
                            // creates the two lists, so keys from an earlier rank never mix in.
                            if (info.getType() == 15) {
                                if (!found) {
                                    this.offsetByNode.clear();
                                    nearFirst = new EdgeList2();
                                    nearLast = new EdgeList2();
                                }
                                found = true;
                                // A type 15 node with no edges has no average and stays where it
                                // is.
                                if (info.getEdgeCount() > 0) {
                                    double sum = 0.0;
                                    Handle edgeHandle = info.firstEdgeHandle();
                                    while (edgeHandle != null) {
                                        // Sums the positions of the nodes at the other end of each
                                        // of the node's edges.
                                        sum += (double) infos.getInfo(((Edge) edgeHandle.getInfo()).opposite(layerNode)).getPosition();
                                        edgeHandle = edgeHandle.next();
                                        if (stop) {
                                            break step;
                                        }
                                        if (stop) {
                                            break;
                                        }
                                    }
                                    double average = sum / info.getEdgeCount();
                                    side: {
                                        // The node goes to whichever end is nearer, and a tie goes
                                        // to the last end. With the first entry at 0 and the last
                                        // at 10, an average of 4 gives 4 against 6 and joins
                                        // nearFirst with key 4, while an average of 5 ties and
                                        // joins nearLast with key -5.
                                        if (Math.abs(average - firstPosition) < Math.abs(lastPosition - average)) {
                                            nearFirst.add(layerNode);
                                            this.offsetByNode.put(layerNode, new Double(average));
                                            if (!stop) {
                                                break side;
                                            }
                                        }
                                        nearLast.add(layerNode);
                                        this.offsetByNode.put(layerNode, new Double(-average));
                                    }
                                    // The node leaves the layer now and is put back at its chosen
                                    // end after all entries have been scanned.
                                    layer.removeHandle(handle);
                                    if (stop) {
                                        ((GroupNode) handle.getInfo()).computeLayerOffsets(group, rank, infos);
                                    }
                                }
                            }
                        } else {
                            ((GroupNode) handle.getInfo()).computeLayerOffsets(group, rank, infos);
                        }
                        handle = handle.next();
                    }
                    if (!stop) {
                        continue;
                    }
                }
                flag = found;
                break;
            }
            if (flag) {
                // Because nearLast keys are negated, one ascending comparator orders nearFirst by
                // increasing average and nearLast by decreasing average.
                Comparator comparator = Comparators.doubleComparator(GraphFactory.fromMap(this.offsetByNode));
                nearFirst.sort(comparator);
                nearLast.sort(comparator);
                // Each nearFirst node goes directly after the layer's first entry and each
                // nearLast node directly before its last entry, so the end entries keep their
                // places and the moved nodes gather just inside them.
                while (!nearFirst.isEmpty()) {
                    layer.insertAfter(nearFirst.pop(), layer.firstHandle());
                    if (stop) {
                        return;
                    }
                    if (stop) {
                        break;
                    }
                }
                do {
                    if (nearLast.isEmpty()) {
                        return;
                    }
                    layer.insertBefore(nearLast.pop(), layer.lastHandle());
                } while (!stop);
            }
        }
    }

    /**
     * Recomputes layer.width for one rank, bottom-up, as the greatest height among the plain nodes
     * and the layer widths of the child groups.
     */
    void computeSpacing(Interval layerInterval, LayoutGraph graph) {
        boolean stop = DebugFlags.stop;
        int rank = layerInterval.getIndex();
        LayerSlot layer = this.getLayer(rank);
        // The width is reset on each call, so it reflects only the current node sizes.
        layer.width = 0.0;
        Handle handle = layer.firstHandle();
        while (handle != null) {
            step: {
                if (handle.getInfo() instanceof Node) {
                    NodeLayout layout = graph.getLayout(handle.getInfo());
                    // A plain node contributes its layout height.
                    layer.width = Math.max(layer.width, layout.getHeight());
                    if (!stop) {
                        break step;
                    }
                }
                GroupNode child = (GroupNode) handle.getInfo();
                // The child's width is computed first, so that its first and last entries,
                // expected to be its border nodes, can be stretched to that height before the
                // child counts toward this layer. For a child whose tallest node is 40 high, both
                // borders become 40 high and this layer's width is at least 40.
                child.computeSpacing(layerInterval, graph);
                LayerSlot childLayer = child.getLayer(rank);
                NodeLayout startLayout = graph.getLayout(childLayer.first());
                startLayout.setSize(startLayout.getWidth(), childLayer.width);
                NodeLayout endLayout = graph.getLayout(childLayer.last());
                endLayout.setSize(endLayout.getWidth(), childLayer.width);
                layer.width = Math.max(layer.width, childLayer.width);
            }
            handle = handle.next();
            if (stop) {
                break;
            }
        }
    }

    /**
     * Numbers this group's child groups on one rank 0, 1, 2 and so on in layer order, recursing so
     * every nested group on the rank gets its place among its siblings; minRank and maxRank must
     * be set.
     */
    void numberChildren(int rank) {
        boolean stop = DebugFlags.stop;
        if (this.minRank.getIndex() <= rank && this.maxRank.getIndex() >= rank) {
            ChainList layer = this.getLayer(rank);
            int nextOrder = 0;
            Handle handle = layer.firstHandle();
            do {
                if (handle == null) {
                    return;
                }
                if (handle.getInfo() instanceof GroupNode) {
                    GroupNode child = (GroupNode) handle.getInfo();
                    child.order = nextOrder++;
                    child.numberChildren(rank);
                }
                handle = handle.next();
            } while (!stop);
        }
        // Reached only when the rank is outside the range; such a group has no place on this rank,
        // and -1 makes compareOrder fall back to successors.
        this.order = -1;
    }

    // Fails when the child groups appear in contradicting orders on different layers.
    void buildGroupingGraph() {
        boolean stop = DebugFlags.stop;
        // The graph is built only to check consistency and is discarded once the checks pass.
        Graph graph = new Graph();
        NodeMap groupOf = graph.createNodeMap();
        if (this.minRank != null && this.maxRank != null) {
            int lowest = this.minRank.getIndex();
            int highest = this.maxRank.getIndex();
            HashMap nodeOf = new HashMap();
            int rank = lowest;
            outer: while (true) {
                int pending = rank;
                inner: while (pending <= highest) {
                    ChainList layer = this.getLayer(rank);
                    Node previous = null;
                    GroupNode previousGroup = null;
                    if (stop) {
                        return;
                    }
                    Handle handle = layer.firstHandle();
                    while (handle != null) {
                        Object item = handle.getInfo();
                        // Plain nodes between groups are skipped, so groups separated only by
                        // nodes still count as neighbours.
                        pending = item instanceof GroupNode ? 1 : 0;
                        if (stop) {
                            continue inner;
                        }
                        if (pending != 0) {
                            GroupNode child = (GroupNode) item;
                            Node groupNode = (Node) nodeOf.get(child);
                            if (groupNode == null) {
                                groupNode = graph.createNode();
                                nodeOf.put(child, groupNode);
                                groupOf.set(groupNode, child);
                            }
                            // Each left neighbour gets one edge to its right neighbour, and an
                            // edge that already exists is reused rather than doubled. If one rank
                            // orders A then B and another orders B then A, the second rank finds
                            // the edge from A to B already present and throws with B and A in the
                            // message.
                            if (previous != null && previous.getEdgeTo(groupNode) == null) {
                                if (groupNode.getEdgeTo(previous) != null) {
                                    throw new IllegalStateException(new StringBuffer().append("grouping inconsistent ")
                                            .append(previousGroup).append(" <-- ").append(child).toString());
                                }
                                graph.createEdge(previous, groupNode);
                            }
                            previous = groupNode;
                            previousGroup = child;
                        }
                        handle = handle.next();
                        if (stop) {
                            break;
                        }
                    }
                    rank++;
                    if (stop) {
                        break;
                    }
                    continue outer;
                }
                // The direct check only catches two groups swapped; a longer contradiction such as
                // A before B, B before C and C before A on different ranks leaves a cycle, which
                // this test catches.
                if (GraphPredicates.isCyclic(graph)) {
                    throw new IllegalStateException("grouping inconsistent");
                }
                return;
            }
        }
    }

    /**
     * Writes this group's plain nodes on one rank, in depth-first layer order, into the infos of
     * consecutive handles starting at target, and returns the handle after the last one written.
     * The chain from target needs one handle for each such node.
     */
    Handle collectNodesInLayer(int rank, Handle target) {
        boolean stop = DebugFlags.stop;
        Handle handle = this.getLayer(rank).firstHandle();
        Handle result;
        while (handle != null) {
            result = handle;
            if (stop) {
                return result;
            }
            Object item = result.getInfo();
            if (item instanceof GroupNode) {
                // A child group fills its share of the chain and hands back the next free handle.
                target = ((GroupNode) item).collectNodesInLayer(rank, target);
                if (stop) {
                    target.setInfo((Node) item);
                    target = target.next();
                }
            } else {
                target.setInfo((Node) item);
                target = target.next();
            }
            handle = handle.next();
            if (stop) {
                break;
            }
        }
        result = target;
        return result;
    }

    /**
     * Gives each child group an index and a successors set naming the sibling groups that lie to
     * its right on some rank, directly or through a chain of neighbours, and then does the same
     * inside each child.
     */
    void computeAdjacency() {
        boolean stop = DebugFlags.stop;
        if (this.minRank != null && this.maxRank != null) {
            Graph graph = new Graph();
            NodeMap groupOf = graph.createNodeMap();
            int lowest = this.minRank.getIndex();
            int highest = this.maxRank.getIndex();
            int nextIndex = 0;
            HashMap nodeOf = new HashMap();
            int rank = lowest;
            outer: while (true) {
                int pending = rank;
                inner: while (true) {
                    if (pending <= highest) {
                        ChainList layer = this.getLayer(rank);
                        Node previous = null;
                        if (stop) {
                            break;
                        }
                        Handle handle = layer.firstHandle();
                        while (handle != null) {
                            Object item = handle.getInfo();
                            pending = item instanceof GroupNode ? 1 : 0;
                            if (stop) {
                                continue inner;
                            }
                            if (pending != 0) {
                                GroupNode child = (GroupNode) item;
                                Node groupNode = (Node) nodeOf.get(child);
                                if (groupNode == null) {
                                    groupNode = graph.createNode();
                                    nodeOf.put(child, groupNode);
                                    groupOf.set(groupNode, child);
                                    // Indices follow first appearance over the ranks from low to
                                    // high, so they fit the bit sets sized by the graph's node
                                    // count.
                                    child.index = nextIndex++;
                                }
                                // Consecutive groups on a rank get an edge from left to right;
                                // nodes in between are skipped, and a pair that repeats gets one
                                // edge.
                                if (previous != null && previous.getEdgeTo(groupNode) == null) {
                                    graph.createEdge(previous, groupNode);
                                }
                                previous = groupNode;
                            }
                            handle = handle.next();
                            if (stop) {
                                break;
                            }
                        }
                        rank++;
                        if (!stop) {
                            continue outer;
                        }
                    }
                    // The transitive closure turns chains into direct edges: with A before B on
                    // one rank and B before C on another, A also gets an edge to C, so A's
                    // successors hold both B and C.
                    GraphClosure.transitiveClosure(graph);
                    break;
                }
                NodeCursor cursor = graph.nodes();
                while (cursor.ok()) {
                    Node groupNode = cursor.node();
                    GroupNode child = (GroupNode) groupOf.get(groupNode);
                    // Each successors set is replaced and sized to the number of sibling groups.
                    child.successors = new BitSet(graph.nodeCount());
                    Edge edge = groupNode.firstOutEdge();
                    while (true) {
                        if (edge != null) {
                            GroupNode successor = (GroupNode) groupOf.get(edge.target());
                            child.successors.set(successor.index);
                            edge = edge.nextOutEdge();
                            if (stop) {
                                break;
                            }
                            if (!stop) {
                                continue;
                            }
                        }
                        // The recursion covers the child's own children, whose indices are local
                        // to that child.
                        child.computeAdjacency();
                        cursor.next();
                        break;
                    }
                    if (stop) {
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Places the child groups that are not yet placed on one rank, in a sweep that runs top-down
     * or bottom-up, then renumbers the groups and recurses. A group counts as placed when
     * computeWeights found countSecondary nodes for it on this rank, so computeWeights must run
     * for the same rank first.
     */
    void resolveLayerCrossings(int rank, boolean topDown, DataProvider filter) {
        boolean stop = DebugFlags.stop;
        ChainList layer = this.getLayer(rank);
        Handle handle = layer.firstHandle();
        int flag;
        while (true) {
            if (handle != null) {
                Object item = handle.getInfo();
                flag = item instanceof GroupNode ? 1 : 0;
                if (stop) {
                    break;
                }
                if (flag != 0) {
                    GroupNode child = (GroupNode) item;
                    child.hasIncoming = child.countSecondary > 0;
                }
                handle = handle.next();
                if (!stop) {
                    continue;
                }
            }
            Handle current = layer.firstHandle();
            scan: while (true) {
                if (current != null) {
                    Object item = current.getInfo();
                    flag = item instanceof GroupNode ? 1 : 0;
                    if (stop) {
                        break;
                    }
                    if (flag != 0) {
                        GroupNode child = (GroupNode) item;
                        // A group spans into the neighbouring rank of the sweep when it starts at
                        // a lower rank in a top-down sweep or ends at a higher rank in a bottom-up
                        // sweep; compareOrder uses order numbers only when both groups span.
                        boolean childSpans = topDown && child.minRank.getIndex() < rank || !topDown && child.maxRank.getIndex() > rank;
                        // Only groups not yet placed move; placed groups stay where they are and
                        // serve as reference points.
                        if (!child.hasIncoming) {
                            Handle target = null;
                            Handle before = current.prev();
                            while (before != null) {
                                flag = before.getInfo() instanceof GroupNode ? 1 : 0;
                                if (stop) {
                                    break scan;
                                }
                                if (flag != 0) {
                                    GroupNode other = (GroupNode) before.getInfo();
                                    boolean otherSpans = topDown && other.minRank.getIndex() < rank || !topDown && other.maxRank.getIndex() > rank;
                                    // Groups not yet placed, and groups with no known relation,
                                    // compare as 0 and are passed over.
                                    int comparison = other.hasIncoming ? child.compareOrder(other, childSpans && otherSpans) : 0;
                                    if (comparison == 0) {
                                        before = before.prev();
                                        if (!stop) {
                                            continue;
                                        }
                                    }
                                    // In the leftward scan, each placed group that this one must
                                    // precede becomes the target and the scan goes on; the first
                                    // placed group it must follow ends the scan, so target is the
                                    // leftmost group it must precede before that point.
                                    if (comparison < 0) {
                                        target = before;
                                        before = before.prev();
                                        if (!stop) {
                                            continue;
                                        }
                                    }
                                    if (comparison <= 0) {
                                        continue;
                                    }
                                } else {
                                    before = before.prev();
                                    if (!stop) {
                                        continue;
                                    }
                                }
                                break;
                            }
                            // The group moves directly before the target. Example: in [P, Q, X],
                            // with P and Q placed and X required before both, X moves to the
                            // front, giving [X, P, Q].
                            if (target != null) {
                                Handle following = current.next();
                                layer.removeHandle(current);
                                layer.insertHandleBefore(current, target);
                                // Iteration resumes at the entry that followed the moved group,
                                // and the moved group is marked placed.
                                current = following;
                                child.hasIncoming = true;
                                if (!stop) {
                                    continue;
                                }
                            }
                            // The rightward scan is the mirror case: target becomes the rightmost
                            // placed group that this one must follow before the first group it
                            // must precede, and the group moves directly after it.
                            Handle after = current.next();
                            while (after != null) {
                                flag = after.getInfo() instanceof GroupNode ? 1 : 0;
                                if (stop) {
                                    break scan;
                                }
                                if (flag != 0) {
                                    GroupNode other = (GroupNode) after.getInfo();
                                    boolean otherSpans = topDown && other.minRank.getIndex() < rank || !topDown && other.maxRank.getIndex() > rank;
                                    int comparison = other.hasIncoming ? child.compareOrder(other, childSpans && otherSpans) : 0;
                                    if (comparison == 0) {
                                        after = after.next();
                                        if (!stop) {
                                            continue;
                                        }
                                    }
                                    if (comparison > 0) {
                                        target = after;
                                        after = after.next();
                                        if (!stop) {
                                            continue;
                                        }
                                    }
                                    if (comparison >= 0) {
                                        continue;
                                    }
                                } else {
                                    after = after.next();
                                    if (!stop) {
                                        continue;
                                    }
                                }
                                break;
                            }
                            if (target != null) {
                                Handle following = current.next();
                                layer.removeHandle(current);
                                layer.insertHandleAfter(current, target);
                                // After a rightward move the scan meets the group again further
                                // on, and because hasIncoming is already true it passes over it.
                                current = following;
                                child.hasIncoming = true;
                                if (!stop) {
                                    continue;
                                }
                            }
                            // A group with no placed group to move around stays where it is and
                            // becomes placed.
                            child.hasIncoming = true;
                        }
                    }
                    current = current.next();
                    if (!stop) {
                        continue;
                    }
                }
                flag = 0;
                break;
            }
            break;
        }
        // Renumbering starts at 0 and gives each child group its new order before recursing into
        // it with the same sweep settings.
        int nextOrder = flag;
        Handle orderHandle = layer.firstHandle();
        while (orderHandle != null) {
            Object item = orderHandle.getInfo();
            if (item instanceof GroupNode) {
                GroupNode child = (GroupNode) item;
                child.order = nextOrder++;
                child.resolveLayerCrossings(rank, topDown, filter);
            }
            orderHandle = orderHandle.next();
            if (stop) {
                break;
            }
        }
    }

    // Negative when this group has to precede the other one, positive when it has to follow it.
    int compareOrder(GroupNode other, boolean useOrder) {
        // Order numbers decide when both groups were numbered on this rank; orders 2 and 5 give
        // -3, so this group goes first.
        if (useOrder && this.order >= 0 && other.order >= 0) {
            return this.order - other.order;
        }
        // Otherwise the successors bits decide; without them, or when neither group reaches the
        // other, the groups are unordered and the result is 0.
        if (this.successors != null && other.successors != null) {
            if (this.successors.get(other.index)) {
                return -1;
            }
            if (other.successors.get(this.index)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Widens this group's rank range and its first and last ranks to cover each child group,
     * handling children first, so a group ends up spanning all ranks of its nested groups; ranks
     * of its own plain nodes are not read here.
     */
    void propagateExtents() {
        boolean stop = DebugFlags.stop;
        for (Object item : this.children) {
            if (!(item instanceof GroupNode)) {
                continue;
            }
            GroupNode child = (GroupNode) item;
            // Children are widened first, so ranges from deeply nested groups reach the top.
            child.propagateExtents();
            if (child.minRank != null && (this.minRank == null || child.minRank.getIndex() < this.minRank.getIndex())) {
                this.minRank = child.minRank;
            }
            if (child.firstRank != null && (this.firstRank == null || child.firstRank.getIndex() < this.firstRank.getIndex())) {
                this.firstRank = child.firstRank;
            }
            if (child.maxRank != null && (this.maxRank == null || child.maxRank.getIndex() > this.maxRank.getIndex())) {
                this.maxRank = child.maxRank;
            }
            // lastRank is replaced only when the child's lastRank is set and larger than this
            // group's.
            if (child.lastRank == null || this.lastRank != null && child.lastRank.getIndex() <= this.lastRank.getIndex()) {
                continue;
            }
            this.lastRank = child.lastRank;
            if (stop) {
                break;
            }
        }
    }

    /**
     * Resizes each group node to enclose its members: child groups are sized first, then this
     * group's node gets the bounding box of its plain member nodes and the child group nodes.
     */
    void applyBounds(LayoutGraph graph) {
        boolean stop = DebugFlags.stop;
        EdgeList2 members = new EdgeList2();
        for (Object item : this.children) {
            if (stop) {
                return;
            }
            if (item instanceof Node) {
                members.add(item);
                if (!stop) {
                    continue;
                }
            }
            GroupNode child = (GroupNode) item;
            // Child groups are sized before they are measured as members.
            child.applyBounds(graph);
            members.add(child.node);
            if (stop) {
                break;
            }
        }
        // Only a group with a node is resized; a group without one only passes the call on.
        if (this.node != null) {
            Rectangle2D box = PointUtil.getBoundingBox(graph, members.nodes());
            graph.setSize(this.node, box.getWidth(), box.getHeight());
            graph.setLocation(this.node, box.getX(), box.getY());
        }
    }

    /**
     * Allocates one empty slot per rank in the range; ranks 2 to 5 give four slots, indexed 0 to
     * 3.
     */
    private void createLayers() {
        boolean stop = DebugFlags.stop;
        int lowest = this.minRank.getIndex();
        int highest = this.maxRank.getIndex();
        this.layers = new LayerSlot[highest - lowest + 1];
        for (int rank = lowest; rank <= highest; ++rank) {
            this.layers[rank - lowest] = new LayerSlot();
            if (!stop) continue;
            return;
        }
    }

    /**
     * Does the same allocation as createLayers and replaces any existing slots along with their
     * entries; minRank and maxRank must be set.
     */
    void createLayerSlots() {
        boolean stop = DebugFlags.stop;
        int lowest = this.minRank.getIndex();
        int highest = this.maxRank.getIndex();
        this.layers = new LayerSlot[highest - lowest + 1];
        for (int rank = lowest; rank <= highest; ++rank) {
            this.layers[rank - lowest] = new LayerSlot();
            if (!stop) continue;
            return;
        }
    }

    /**
     * Fills the layer slots from the children. A group without a rank range gets no slots, and
     * each child group is filled first and then entered in every slot of its own range.
     */
    void collectDescendants(ChainGroup group, EdgeInfoMap infos, NodeOrderer orderer) {
        boolean stop = DebugFlags.stop;
        if (this.minRank == null || this.maxRank == null) {
            return;
        }
        int lowest = this.minRank.getIndex();
        int highest = this.maxRank.getIndex();
        this.layers = new LayerSlot[highest - lowest + 1];
        for (int rank = lowest; rank <= highest; ++rank) {
            if (stop) break;
            this.layers[rank - lowest] = new LayerSlot();
        }
        for (Object item : this.children) {
            if (item instanceof Node) {
                Node member = (Node) item;
                // Nodes no longer in a graph, and nodes that the orderer assigns to another group,
                // are left out.
                if (member.getGraph() == null || orderer.getGroup(member) != this) {
                    continue;
                }
                int memberRank = infos.getInfo(member).getRank();
                // Nodes whose rank lies outside the group's range are skipped, since no slot
                // exists for them.
                if (this.minRank.getIndex() > memberRank || this.maxRank.getIndex() < memberRank) {
                    continue;
                }
                this.getLayer(memberRank).add(member);
                if (!stop) {
                    continue;
                }
            }
            GroupNode child = (GroupNode) item;
            if (child.minRank != null && child.maxRank != null) {
                child.collectDescendants(group, infos, orderer);
                int childLowest = child.minRank.getIndex();
                int childHighest = child.maxRank.getIndex();
                // A child spanning ranks 3 to 5 inside a parent spanning 2 to 6 is added to the
                // parent's slots 1, 2 and 3; the child's range must lie within the parent's, which
                // propagateExtents provides.
                for (int rank = childLowest; rank <= childHighest; ++rank) {
                    this.getLayer(rank).add(child);
                    if (stop) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sorts one rank of this group and of every nested group by weight. computeWeights first sets
     * each group's weight for the rank, then one comparator orders plain nodes by nodeWeight at
     * their index and groups by their weight field.
     */
    void sortByWeight(int rank, final float[] nodeWeight, DataProvider filter, EdgeInfoMap infos, boolean topDown) {
        this.computeWeights(rank, nodeWeight, filter, topDown);
        this.sortLayer(rank, new Comparator(){

            public int compare(Object first, Object second) {
                float firstWeight = first instanceof GroupNode ? ((GroupNode)first).weight : nodeWeight[((Node)first).index()];
                float secondWeight = second instanceof GroupNode ? ((GroupNode)second).weight : nodeWeight[((Node)second).index()];
                // Equal weights compare as 0.
                return firstWeight < secondWeight ? -1 : (firstWeight > secondWeight ? 1 : 0);
            }
        }, infos);
    }

    // Sorts the layer recursively and keeps the group's border nodes (types 12 and 13) at both ends.
    private void sortLayer(int rank, Comparator comparator, EdgeInfoMap infos) {
        boolean stop = DebugFlags.stop;
        ChainList layer = this.getLayer(rank);
        // The comparator alone decides this sort; the border nodes are put back at the ends
        // afterward.
        layer.sort(comparator);
        Handle startHandle = null;
        Handle endHandle = null;
        Handle handle = layer.firstHandle();
        while (true) {
            if (handle != null) {
                Object item = handle.getInfo();
                if (stop) {
                    break;
                }
                step: {
                    if (item instanceof GroupNode) {
                        ((GroupNode) handle.getInfo()).sortLayer(rank, comparator, infos);
                        if (!stop) {
                            break step;
                        }
                    }
                    // Plain nodes are checked for border types; if several nodes share a type, the
                    // last one found wins.
                    byte type = infos.getInfo((Node) handle.getInfo()).getType();
                    if (type == 12) {
                        startHandle = handle;
                        if (!stop) {
                            break step;
                        }
                    }
                    if (type == 13) {
                        endHandle = handle;
                    }
                }
                handle = handle.next();
                if (!stop) {
                    continue;
                }
            }
            // Example: sorted [x, S, y, E, z], with S of type 12 and E of type 13, becomes [S, x,
            // y, z, E].
            if (startHandle != null && startHandle != layer.firstHandle()) {
                layer.removeHandle(startHandle);
                layer.insertHandleBefore(startHandle, layer.firstHandle());
            }
            if (endHandle == null || endHandle == layer.lastHandle()) {
                return;
            }
            layer.removeHandle(endHandle);
            break;
        }
        layer.insertHandleAfter(endHandle, layer.lastHandle());
    }

    /**
     * Maps an absolute rank to its slot; a rank outside minRank to maxRank raises an index
     * exception.
     */
    LayerSlot getLayer(int rank) {
        return this.layers[rank - this.minRank.getIndex()];
    }

    /**
     * Sets weight to an average of the weights of the nodes on this rank, including those of all
     * nested groups, whose own weights are set along the way.
     */
    private void computeWeights(int rank, float[] weights, DataProvider filter, boolean topDown) {
        boolean stop = DebugFlags.stop;
        this.sumEdges = 0.0f;
        this.sumAll = 0.0f;
        this.sumSecondary = 0.0f;
        this.sumPrimary = 0.0f;
        this.countEdges = 0;
        this.countAll = 0;
        this.countSecondary = 0;
        this.countPrimary = 0;
        Iterator iterator = this.getLayer(rank).iterator();
        int flag;
        while (true) {
            if (iterator.hasNext()) {
                Object item = iterator.next();
                flag = item instanceof GroupNode ? 1 : 0;
                if (stop) {
                    break;
                }
                if (flag != 0) {
                    GroupNode child = (GroupNode) item;
                    child.computeWeights(rank, weights, filter, topDown);
                    this.sumPrimary += child.sumPrimary;
                    this.countPrimary += child.countPrimary;
                    this.sumSecondary += child.sumSecondary;
                    this.countSecondary += child.countSecondary;
                    this.sumAll += child.sumAll;
                    this.countAll += child.countAll;
                    this.sumEdges += child.sumEdges;
                    this.countEdges += child.countEdges;
                    if (!stop) {
                        continue;
                    }
                }
                Node layerNode = (Node) item;
                // A node counts as connected when it has edges on the side the sweep comes from:
                // incoming edges top-down, outgoing edges bottom-up.
                boolean connected = topDown && layerNode.inDegree() > 0 || !topDown && layerNode.outDegree() > 0;
                // Nodes the filter rejects go into the secondary and edges totals; accepted nodes,
                // and all nodes when no filter is given, go into the primary and all totals.
                if (filter != null && !filter.getBool(layerNode)) {
                    if (connected) {
                        ++this.countSecondary;
                        this.sumSecondary += weights[layerNode.index()];
                    }
                    ++this.countEdges;
                    this.sumEdges += weights[layerNode.index()];
                    if (!stop) {
                        continue;
                    }
                }
                if (connected) {
                    ++this.countPrimary;
                    this.sumPrimary += weights[layerNode.index()];
                }
                ++this.countAll;
                this.sumAll += weights[layerNode.index()];
                if (!stop) {
                    continue;
                }
            }
            flag = this.countSecondary;
            break;
        }
        // The first non-empty average wins, in the order secondary, primary, edges, all; with none
        // the weight is 0. Example: connected rejected nodes weighing 4 and 6 give 5, even when
        // accepted nodes exist.
        if (flag > 0) {
            this.weight = this.sumSecondary / (float) this.countSecondary;
            if (!stop) return;
        }
        if (this.countPrimary > 0) {
            this.weight = this.sumPrimary / (float) this.countPrimary;
            if (!stop) return;
        }
        if (this.countEdges > 0) {
            this.weight = this.sumEdges / (float) this.countEdges;
            if (!stop) return;
        }
        if (this.countAll > 0) {
            this.weight = this.sumAll / (float) this.countAll;
            if (!stop) return;
        }
        this.weight = 0.0f;
    }

    // Inserts border nodes (types 12 and 13) around every child group that does not have them yet.
    Handle connectLayerNodes(Interval layerInterval, Handle cursor, BorderNodeFactory factory, NodeOrderer orderer) {
        boolean stop = DebugFlags.stop;
        // Works only on ranks inside the group's range and otherwise returns cursor unchanged. The
        // cursor walks the interval's node list in step with this group's entries taken
        // depth-first, so that list must already hold these nodes in that order.
        if (this.minRank != null && this.minRank.getIndex() <= layerInterval.getIndex() && this.maxRank != null && this.maxRank.getIndex() >= layerInterval.getIndex()) {
            ChainList layerNodes = layerInterval.getNodeList();
            ChainList groupLayer = this.getLayer(layerInterval.getIndex());
            // Borders are not added around a child group whose layer is already framed by a type
            // 12 first entry and a type 13 last entry; this is decided per child below.
            boolean addBorders = true;
            if (groupLayer.size() > 1 && groupLayer.first() instanceof Node && groupLayer.last() instanceof Node) {
                GraphAccessor firstInfo = orderer.edgeInfos.getInfo((Node) groupLayer.first());
                GraphAccessor lastInfo = orderer.edgeInfos.getInfo((Node) groupLayer.last());
                if (firstInfo.getType() == 12 && lastInfo.getType() == 13) {
                    addBorders = false;
                }
            }
            Handle handle = groupLayer.firstHandle();
            Handle result;
            while (handle != null) {
                result = handle;
                if (stop) {
                    return result;
                }
                Object item = result.getInfo();
                step: {
                    if (item instanceof GroupNode) {
                        GroupNode child = (GroupNode) item;
                        ChainList childLayer = child.getLayer(layerInterval.getIndex());
                        // A child whose slot already starts with a type 12 node and ends with a
                        // type 13 node is already framed and is only walked through.
                        addBorders = !(childLayer.size() > 1 && childLayer.first() instanceof Node && childLayer.last() instanceof Node
                                && orderer.edgeInfos.getInfo((Node) childLayer.first()).getType() == 12
                                && orderer.edgeInfos.getInfo((Node) childLayer.last()).getType() == 13);
                        if (addBorders) {
                            Node start = factory.createBorderNode(child.node, layerInterval, (byte) 12);
                            // The start border goes into the interval list before the child's
                            // first node. The recursion then moves the cursor past the child's
                            // nodes, and the end border goes before the node that follows them, or
                            // at the end of the list when none follows.
                            layerNodes.insertBefore(start, cursor);
                            cursor = child.connectLayerNodes(layerInterval, cursor, factory, orderer);
                            Node end = factory.createBorderNode(child.node, layerInterval, (byte) 13);
                            if (cursor != null) {
                                layerNodes.insertBefore(end, cursor);
                                if (stop) {
                                    layerNodes.addLast(end);
                                }
                            } else {
                                layerNodes.addLast(end);
                            }
                            // Borders join the child's slot only after the recursive walk; since
                            // they sit before the cursor in the interval list, the walk must not
                            // step over them.
                            child.getLayer(layerInterval.getIndex()).addFirst(start);
                            child.getLayer(layerInterval.getIndex()).addLast(end);
                            // The orderer records the borders as members of the child group.
                            orderer.setGroup(start, child);
                            orderer.setGroup(end, child);
                            if (!stop) {
                                break step;
                            }
                        }
                        cursor = child.connectLayerNodes(layerInterval, cursor, factory, orderer);
                        if (stop) {
                            cursor = cursor.next();
                        }
                    } else {
                        // A plain node advances the cursor by exactly one.
                        cursor = cursor.next();
                    }
                }
                handle = handle.next();
                if (stop) {
                    break;
                }
            }
            result = cursor;
            return result;
        }
        return cursor;
    }

    /**
     * Removes type 12 and 13 nodes from the children of this group and of all nested groups, and
     * from each layer slot of this group; the slots of nested groups are cleared by their own
     * call.
     */
    public void pruneEdges(EdgeInfoMap infos) {
        boolean stop = DebugFlags.stop;
        Iterator iterator = this.children.iterator();
        int flag;
        while (true) {
            if (iterator.hasNext()) {
                Object item = iterator.next();
                flag = item instanceof Node ? 1 : 0;
                if (stop) {
                    break;
                }
                if (flag != 0) {
                    GraphAccessor info = infos.getInfo((Node) item);
                    if (info.getType() != 12 && info.getType() != 13) {
                        continue;
                    }
                    iterator.remove();
                    this.memberSet.remove(item);
                    if (!stop) {
                        continue;
                    }
                }
                ((GroupNode) item).pruneEdges(infos);
                if (!stop) {
                    continue;
                }
            }
            // A group that never got slots stops after the children pass.
            if (this.layers == null) {
                return;
            }
            flag = 0;
            break;
        }
        int layerIndex = flag;
        outer: while (true) {
            int pending = layerIndex;
            while (pending < this.layers.length) {
                ChainList layer = this.layers[layerIndex];
                Handle handle = layer.firstHandle();
                while (true) {
                    if (handle != null) {
                        pending = handle.getInfo() instanceof Node ? 1 : 0;
                        if (stop) {
                            break;
                        }
                        if (pending != 0) {
                            GraphAccessor info = infos.getInfo((Node) handle.getInfo());
                            if (info.getType() == 12 || info.getType() == 13) {
                                layer.removeHandle(handle);
                            }
                        }
                        handle = handle.next();
                        if (!stop) {
                            continue;
                        }
                    }
                    layerIndex++;
                    if (stop) {
                        return;
                    }
                    continue outer;
                }
            }
            break;
        }
    }

    /**
     * For one rank, builds solver constraints for this group's top border when top is set and the
     * rank is its firstRank, or for its bottom border when top is clear and the rank is its
     * lastRank. Child groups are handled first, so their constraints can limit this group's.
     */
    public void computeBounds(ConstraintSolver solver, Interval layerInterval, boolean top, double spacing) {
        boolean stop = DebugFlags.stop;
        EdgeInfoMap infos = this.context.edgeInfos;
        LayoutGraph graph = this.context.graph;
        LayerSlot layer = this.getLayer(layerInterval.getIndex());
        Node startNode = null;
        ChainList childConstraints = new ChainList();
        Handle handle = layer.firstHandle();
        while (handle != null) {
            Object item = handle.getInfo();
            step: {
                body: {
                    if (item instanceof GroupNode) {
                        GroupNode child = (GroupNode) item;
                        child.computeBounds(solver, layerInterval, top, spacing);
                        // On the first rank of a top pass the child is registered with
                        // addGroupOrder, parent first, and its constraint is kept; on the last
                        // rank of a bottom pass the child comes first.
                        if (top && this.firstRank == layerInterval) {
                            solver.addGroupOrder(this, child, 2);
                            childConstraints.add(solver.getConstraint(child));
                            if (!stop) {
                                break body;
                            }
                        }
                        if (top || this.lastRank != layerInterval) {
                            break body;
                        }
                        solver.addGroupOrder(child, this, 2);
                        childConstraints.add(solver.getConstraint(child));
                        if (!stop) {
                            break body;
                        }
                    }
                    Node layerNode = (Node) item;
                    GraphAccessor info = infos.getInfo(layerNode);
                    // The type 12 node comes before the type 13 node of the same frame, as
                    // sortLayer and connectLayerNodes arrange, so startNode is already set when
                    // the end border is reached.
                    if (top && this.firstRank == layerInterval) {
                        if (info.getType() == 12) {
                            startNode = layerNode;
                            if (!stop) {
                                break body;
                            }
                        }
                        if (info.getType() == 13) {
                            // The gap between the right side of the start border and the left side
                            // of the end border is the horizontal span the constraint covers.
                            double startRight = graph.getX(startNode) + graph.getWidth(startNode);
                            double endLeft = graph.getX(layerNode);
                            Node groupNode = info.getGroupNode();
                            BorderInsets groupInsets = this.context.getGroupInsets(groupNode);
                            GroupSpacing groupSpacing = infos.getInfo(groupNode).getGroupSpacing();
                            // The group distance is the group's own spacing when it has one, but
                            // never less than the minimum group distance.
                            double max = Math.max(groupSpacing != null ? groupSpacing.getValue() : 0.0, this.context.getMinGroupDistance());
                            double topInset = groupInsets.top;
                            ConstraintSolver.Constraint constraint = solver.createConstraint(this, 0.0, max, topInset, startRight, !top, endLeft, !top);
                            // The upper bound is the smaller y of the two borders plus spacing,
                            // then capped by the top spacing over the span less the top inset.
                            // Example: borders at y 100 and 120 with spacing 10 give 110; an upper
                            // distance of 130 and an inset of 15 give 115, so 110 stays.
                            constraint.upperBound = Math.min(graph.getY(startNode), graph.getY(layerNode)) + spacing;
                            constraint.upperBound = Math.min(constraint.upperBound, solver.getTopSpacing().upperDistance(startRight, endLeft) - topInset);
                            Handle constraintHandle = childConstraints.firstHandle();
                            do {
                                if (constraintHandle == null) {
                                    break body;
                                }
                                ConstraintSolver.Constraint childConstraint = (ConstraintSolver.Constraint) constraintHandle.getInfo();
                                // Each child constraint pulls the bound up to leave room above the
                                // child: a child bound of 90 with a child margin of 5 and an inset
                                // of 15 gives a limit of 90 - 15 = 75, which replaces 110.
                                double limit = childConstraint.upperBound - Math.max(childConstraint.upperMargin, topInset);
                                constraint.upperBound = Math.min(constraint.upperBound, limit);
                                constraintHandle = constraintHandle.next();
                                if (stop) {
                                    break step;
                                }
                            } while (!stop);
                        }
                        // Type 15 nodes on the first rank register each of their edges with
                        // addEdgeOrder against this group.
                        if (info.getType() != 15) {
                            break body;
                        }
                        Handle edgeHandle = info.firstEdgeHandle();
                        do {
                            if (edgeHandle == null) {
                                break body;
                            }
                            solver.addEdgeOrder((Edge) edgeHandle.getInfo(), this, 1);
                            edgeHandle = edgeHandle.next();
                            if (stop) {
                                break step;
                            }
                        } while (!stop);
                    }
                    // The bottom pass on the last rank mirrors the top case, using lower bounds
                    // and the bottom inset.
                    if (!top && this.lastRank == layerInterval) {
                        if (info.getType() == 12) {
                            startNode = layerNode;
                            if (!stop) {
                                break body;
                            }
                        }
                        if (info.getType() == 13) {
                            double startRight = graph.getX(startNode) + graph.getWidth(startNode);
                            double endLeft = graph.getX(layerNode);
                            Node groupNode = info.getGroupNode();
                            BorderInsets groupInsets = this.context.getGroupInsets(groupNode);
                            GroupSpacing groupSpacing = infos.getInfo(groupNode).getGroupSpacing();
                            double max = Math.max(groupSpacing != null ? groupSpacing.getValue() : 0.0, this.context.getMinGroupDistance());
                            double bottomInset = groupInsets.bottom;
                            ConstraintSolver.Constraint constraint = solver.createConstraint(this, 0.0, bottomInset, max, startRight, !top, endLeft, !top);
                            DataProvider offsets = graph.getDataProvider(GroupingKeys.GROUP_OFFSET_KEY);
                            offset: {
                                if (offsets != null) {
                                    // A GROUP_OFFSET_KEY entry for this group's node adds its
                                    // offset to baseOffset; without the provider or an entry,
                                    // baseOffset alone is used.
                                    Point2DOffset groupOffset = (Point2DOffset) offsets.get(this.node);
                                    if (groupOffset != null) {
                                        constraint.lowerBound = this.baseOffset + groupOffset.offset;
                                        if (!stop) {
                                            break offset;
                                        }
                                    }
                                    constraint.lowerBound = this.baseOffset;
                                    if (stop) {
                                        constraint.lowerBound = this.baseOffset;
                                    }
                                } else {
                                    constraint.lowerBound = this.baseOffset;
                                }
                            }
                            // The lower bound is raised to the bottom spacing over the span plus
                            // the bottom inset whenever that is larger.
                            constraint.lowerBound = Math.max(constraint.lowerBound, solver.getBottomSpacing().lowerDistance(startRight, endLeft) + bottomInset);
                            Handle constraintHandle = childConstraints.firstHandle();
                            do {
                                if (constraintHandle == null) {
                                    break body;
                                }
                                ConstraintSolver.Constraint childConstraint = (ConstraintSolver.Constraint) constraintHandle.getInfo();
                                // Each child constraint pushes the bound down to the child's lower
                                // bound plus the larger of its margin and the inset; a child at
                                // 200 with a margin of 5 and an inset of 15 makes the bound at
                                // least 215.
                                double limit = childConstraint.lowerBound + Math.max(childConstraint.lowerMargin, bottomInset);
                                constraint.lowerBound = Math.max(constraint.lowerBound, limit);
                                constraintHandle = constraintHandle.next();
                                if (stop) {
                                    break step;
                                }
                            } while (!stop);
                        }
                        // Type 15 nodes on the last rank register their edges with
                        // addGroupEdgeOrder, with the group first.
                        if (info.getType() == 15) {
                            Handle edgeHandle = info.firstEdgeHandle();
                            do {
                                if (edgeHandle == null) {
                                    break;
                                }
                                solver.addGroupEdgeOrder(this, (Edge) edgeHandle.getInfo(), 1);
                                edgeHandle = edgeHandle.next();
                                if (stop) {
                                    break step;
                                }
                            } while (!stop);
                        }
                    }
                }
                handle = handle.next();
            }
            if (stop) {
                break;
            }
        }
    }

    /**
     * Returns the children list itself, not a copy; changes made through it do not update
     * memberSet.
     */
    public Collection getChildren() {
        return this.children;
    }

}
