/*
 * Builds a tree of group containers over a layered graph from its grouping data (a group flag, an
 * id and a parent id per node), then places every layered node in the container whose rank range
 * fits it. The constructor makes this object the root container and adds one GroupNode per
 * non-empty group. It records them in chains and chainMap and binds each input node under its
 * parent. markChains records each container's rank extents (minRank, maxRank, firstRank,
 * lastRank), which assignOrder, fixEdgeOrder and findBestChain read, so it must run before them.
 * parentOf resolves membership through the labeling info and the context, and chainOf and
 * lowestCommonNode walk that parent chain upward.
 */
package graph.layout.ordering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import y.base.ChainList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList2;
import y.base.ElementCursor;
import y.base.Graph;
import y.base.Handle;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import layout.sequence.LayoutGraph;
import y.graph.grouping.GroupingKeys;
import layout.grouping.ReachabilityChecker;
import y.util.GraphFactory;

/**
 * Root container of the tree; it is built with a null node, so parentOf on it returns null and
 * every upward walk in chainOf or the climbing loops ends here.
 */
class NodeOrderer extends GroupNode {
    LayoutGraph graph;
    ItemLookup labeling;
    /**
     * Maps a group's input node to its GroupNode container; the root is stored under the null key.
     */
    NodeMap chainMap;
    /**
     * Root at index 0, then one container per non-empty group node in node-cursor order; its size
     * therefore counts the root as well.
     */
    ArrayList chains;
    Graph graphCopy;
    /**
     * Cleared when grouping data is missing or when no group container was created; read through
     * isValid.
     */
    boolean valid;

    /**
     * Resolves grouping in two passes over the nodes: the first maps each id to either a new
     * GroupNode (for groups with children) or the plain Node, the second looks up each node's
     * parent id and binds the node's item under that container.
     */
    NodeOrderer(EdgeRouter context, LayoutGraph protoGraph, ItemLookup labeling) {
        super(context, null);
        this.valid = true;
        this.graph = protoGraph;
        this.labeling = labeling;
        this.chains = new ArrayList();

        DataProvider groupProvider = protoGraph.getDataProvider(GroupingKeys.GROUP);
        DataProvider idProvider = protoGraph.getDataProvider(GroupingKeys.ID);
        DataProvider targetProvider = protoGraph.getDataProvider(GroupingKeys.TARGET);

        // All three providers are required; without them construction stops early, leaving
        // chainMap null and chains holding nothing.
        if (groupProvider == null || idProvider == null || targetProvider == null) {
            this.valid = false;
            return;
        }

        this.chainMap = GraphFactory.createNodeMap();
        ReachabilityChecker checker = new ReachabilityChecker(protoGraph);
        HashMap idToNode = new HashMap();
        // The root goes in first so that chains.size() <= 1 below means no group container was
        // made.
        this.chains.add(this);
        this.chainMap.set((Object)null, this);
        NodeCursor cursor = protoGraph.nodes();

        // group nodes with children get a chain of their own
        while (cursor.ok()){
            Node current = cursor.node();
            Object id = idProvider.get(current);
            // A group node without children is treated like an ordinary node, so its id maps to
            // the Node itself and not to a container.
            if (checker.isGroupNode(current) && !checker.getChildren(current).isEmpty()) {
                GroupNode newNode = new GroupNode(context, current);
                idToNode.put(id, newNode);
                this.chains.add(newNode);
                this.chainMap.set(current, newNode);
                if (Grouping.debugOn) {
                    idToNode.put(id, current);
                }
            } else {
                idToNode.put(id, current);
            }
            cursor.next();
            if (Grouping.debugOn) {
                break;
            }
        }

        Object missing = null;
        cursor = protoGraph.nodes();

        while (cursor.ok()) {
            Object target = targetProvider.get(cursor.node());
            if (!idToNode.containsKey(target)) {
                missing = target;
                break;
            }
            cursor.next();
        }

        cursor = protoGraph.nodes();

        while (cursor.ok()) {
            Node current = cursor.node();
            Object srcId = idProvider.get(current);
            Object tgtId = targetProvider.get(current);
            Object srcItem = idToNode.get(srcId);
            Object tgtItem = idToNode.get(tgtId);
            GroupNode parent;
            if (Grouping.debugOn) {
                return;
            }

            // A null lookup means the parent id is absent or unknown, so the node is bound
            // directly under the root.
            if (tgtItem == null) {
                parent = this;
            } else {
                parent = (GroupNode)tgtItem;
            }

            ((Grouping.NodeInfo)labeling.getInfo(current)).setGroupNode(parent.node);
            // For a non-empty group srcItem is its GroupNode, so containers nest under their
            // parent container; other nodes are bound as plain Nodes.
            this.bindItem(srcItem, parent);
            cursor.next();
            if (Grouping.debugOn) {
                break;
            }
        }

        if (this.chains.size() <= 1) {
            this.valid = false;
        }

        checker.dispose();
    }

    /**
     * For each layer in order, hands the layer's first cell to connectLayerNodes with this root as
     * the starting container.
     */
    void propagateLabels(ChainGroup chainGroup, DummyNodeFactory dummyNodeFactory) {
        for (int i = 0; i < chainGroup.size(); ++i) {
            LabelNode ln = chainGroup.getLayer(i);
            this.connectLayerNodes(ln, ln.getNodes().firstCell(), dummyNodeFactory, this);
            if (Grouping.debugOn) {
                break;
            }
        }
    }

    /**
     * Clears the extents of every container, then scans the layers from first to last. The first
     * layer holding a member sets minRank and the last one sets maxRank. Layers of type 2 or 3
     * count for those but are ignored for firstRank and lastRank. Example: members in layers 2, 3
     * and 4, with layer 4 of type 3, give minRank 2, maxRank 4, firstRank 2 and lastRank 3.
     */
    void markChains(ChainGroup chainGroup, NodeMap skipInverse) {
        for (GroupNode child : (ArrayList<GroupNode>) this.chains) {
            child.minRank = null;
            child.maxRank = null;
            child.firstRank = null;
            child.lastRank = null;
            if (Grouping.debugOn) {
                break;
            }
        }
        for (int i = 0; i < chainGroup.size(); ++i) {
            LabelNode ln = chainGroup.getLayer(i);
            EdgeList2 lst = ln.getNodes();
            if (Grouping.debugOn) {
                return;
            }
            Handle hn = lst.firstCell();
            while (hn != null) {
                Node layerNode = (Node)hn.getValue();
                if (Grouping.debugOn) {
                    break;
                }

                // Nodes flagged true in skipInverse add nothing to any extent; a null map skips no
                // node.
                if (skipInverse == null || !skipInverse.getBool(layerNode)) {
                    GroupNode group = this.parentOf(layerNode);
                    GraphAccessor ik;
                    if (group == null) {
                        ik = this.labeling.getInfo(layerNode);
                        group = this.context.getNodeData(ik.getLongNode());
                    }
                    if (group.minRank == null) {
                        group.minRank = ln;
                    }

                    if (group.firstRank == null && ln.getType() != 2 && ln.getType() != 3) {
                        group.firstRank = ln;
                    }

                    if (ln.getType() != 2 && ln.getType() != 3) {
                        group.lastRank = ln;
                    }

                    group.maxRank = ln;
                }

                hn = hn.next();
                if (Grouping.debugOn) {
                    break;
                }
            }
        }

        // Runs only after every layer has been scanned, so it works on the final per-container
        // extents.
        this.propagateExtents();
    }

    /**
     * Makes layer slots in every container first, because the scan below writes into
     * getLayer(index) of whichever container owns each node. Each node lands in its parent's slot
     * with the same layer index.
     */
    public void collectEdges(ChainGroup chainGroup, ItemLookup labeling) {
        int index;
        for (index = 0; index < chains.size(); ++index) {
            GroupNode gn = (GroupNode)chains.get(index);
            gn.createLayerSlots();
            if (Grouping.debugOn) {
                break;
            }
        }
        for (index = 0; index < chainGroup.size(); ++index) {
            LabelNode lastLabel = chainGroup.getLayer(index);
            EdgeList2 lst = lastLabel.getNodes();
            Handle eh = lst.firstCell();
            while (eh != null) {
                Node layerNode = (Node)eh.getValue();
                GroupNode gn = this.parentOf(layerNode);
                gn.getLayer(index).add(layerNode);
                // For a node of kind 12, the parent container itself is also listed in the
                // grandparent's slot for this layer, so the nesting shows up in the outer
                // container's layer lists.
                if (labeling.getInfo(layerNode).getKind() == 12) {
                    GroupNode grandParent = this.parentOf(gn);
                    grandParent.getLayer(index).add(gn);
                }
                eh = eh.next();
                if (Grouping.debugOn) {
                    break;
                }
            }
        }
    }

    /**
     * Moves kind 6 and kind 7 nodes to the container picked by findBestChain. Kind 6 uses the
     * incoming-side preference and kind 7 the outgoing-side one. Each moved node's info is
     * updated, it is added to the container, and its sort key is clamped to that container's layer
     * range.
     */
    void assignPorts(ChainGroup chainGroup) {
        for (int i = 0; i < chainGroup.size(); ++i) {
            LabelNode ln = chainGroup.getLayer(i);
            EdgeList2 lst = ln.getNodes();
            Handle hn = lst.firstCell();
            while (hn != null) {
                Node node = (Node)hn.getValue();
                GraphAccessor ik = this.labeling.getInfo(node);
                GroupNode parent;
                if (Grouping.debugOn) {
                    return;
                }

                if (ik.getKind() == 6) {
                    parent = this.findBestChain(i, node, true);
                    ((Grouping.NodeInfo)ik).setGroupNode(parent.node);
                    this.bindItem(node, parent);
                    this.clampPosition(parent.node, (Grouping.NodeInfo)ik);
                } else if (ik.getKind() == 7) {
                    parent = this.findBestChain(i, node, false);
                    ((Grouping.NodeInfo)ik).setGroupNode(parent.node);
                    this.bindItem(node, parent);
                    this.clampPosition(parent.node, (Grouping.NodeInfo)ik);
                }

                hn = hn.next();
                if (Grouping.debugOn) {
                    break;
                }
            }
        }
    }

    /**
     * First pass: walks each chain of kind 1 nodes and sets, per node, the group of its long edge.
     * The second pass adds each kind 1 node to its resolved parent's children and, when the
     * context has layer data, clamps its sort key.
     */
    void assignOrder(ItemLookup labeling) {
        NodeMap ng = GraphFactory.createIndexNodeMap(new boolean[this.graph.nodeCount()]);
        NodeCursor nc = this.graph.nodes();

        while (nc.ok()) {
            Node node = nc.node();
            Grouping.NodeInfo info = (Grouping.NodeInfo)labeling.getInfo(node);
            int kind = info.getKind();
            if (Grouping.debugOn) {
                break;
            }

            if (kind == 1) {
                Edge longEdge = info.getEdge();
                // start only at the first node of the chain that follows the edge
                if (!ng.getBool(node) && node.firstInEdge().source() == longEdge.source()) {
                    ng.setBool(node, true);

                    // Follows the chain through firstOutEdge until a node of another kind is
                    // reached; every node passed gets its own group.
                    while (info.getKind() == 1) {
                        Node src = longEdge.source();
                        Node tgt = longEdge.target();
                        ChainList sourceGroups = this.chainOf(src);
                        ChainList targetGroups = this.chainOf(tgt);
                        GroupNode bestMatch = this;

                        // drop the shared outer groups, keeping the innermost shared one
                        while (!sourceGroups.isEmpty() && !targetGroups.isEmpty() && sourceGroups.last() == targetGroups.last()) {
                            // Example: source chain [A, B, root] and target chain [C, B, root] pop
                            // root, then B, leaving [A] and [C] with bestMatch B.
                            bestMatch = (GroupNode)sourceGroups.popLast();
                            targetGroups.popLast();
                        }

                        info.setGroupNode(bestMatch.node);
                        // The node's end index decides whether a non-shared group may own it
                        // instead of the shared one.
                        int cutp = info.getEndIndex();

                        // Source-side groups are tried innermost first; the first whose maxRank
                        // reaches cutp overrides bestMatch.
                        for (Handle hs = sourceGroups.firstCell(); hs != null; hs = hs.next()) {
                            GroupNode gn = (GroupNode)hs.getValue();
                            if (gn.maxRank.getIndex() >= cutp) {
                                info.setGroupNode(gn.node);
                                break;
                            }
                        }

                        // The target-side check runs after the source side, so a match here wins.
                        // Example: cutp 4, A.maxRank 3 and C.minRank 4 give C.
                        for (Handle hs = targetGroups.firstCell(); hs != null; hs = hs.next()) {
                            GroupNode gn = (GroupNode)hs.getValue();
                            if (gn.minRank.getIndex() <= cutp) {
                                info.setGroupNode(gn.node);
                                break;
                            }
                        }

                        node = node.firstOutEdge().target();
                        info = (Grouping.NodeInfo)labeling.getInfo(node);
                        if (Grouping.debugOn) {
                            break;
                        }
                    }
                }
            }

            nc.next();
            if (Grouping.debugOn) {
                break;
            }
        }

        // Layer data in the context decides whether sort keys are clamped in the second pass.
        boolean flag = this.context.hasLayerData();
        nc = this.graph.nodes();

        while (nc.ok()) {
            Node node = nc.node();
            GraphAccessor ik = labeling.getInfo(node);
            if (ik.getKind() == 1) {
                GroupNode gn = this.parentOf(node);
                gn.addChild(node);
                if (flag) {
                    this.clampPosition(ik.getLongNode(), (Grouping.NodeInfo)ik);
                }
            }

            nc.next();
            if (Grouping.debugOn) {
                break;
            }
        }

    }

    /**
     * Clamps the sort key of k into the context's min and max layer for node by comparing indices.
     * A null key is left as is, and a null bound is not applied. Both checks compare against the
     * original index and the upper bound is set last, so it wins when both apply. Example: key
     * index 7, min 2, max 5 gives the max key.
     */
    void clampPosition(Node node, Grouping.NodeInfo k) {
        SortKey position = k.getSortKey();
        SortKey minPos = this.context.getMinLayer(node);
        SortKey maxPos = this.context.getMaxLayer(node);
        if (position != null) {
            int posIdx = position.getIndex();
            if (minPos != null && minPos.getIndex() > posIdx) {
                k.setSortKey(minPos);
            }

            if (maxPos != null && maxPos.getIndex() < posIdx) {
                k.setSortKey(maxPos);
            }
        }

    }

    /**
     * Returns the containers enclosing node from innermost to outermost, so last() is the
     * outermost one. The walk stops when parentOf returns null, which happens at the root.
     */
    ChainList chainOf(Node node) {
        ChainList ret = new ChainList();

        for(GroupNode parent = this.parentOf(node); parent != null; parent = this.parentOf(parent)) {
            ret.add(parent);
            if (Grouping.debugOn) {
                break;
            }
        }

        return ret;
    }

    /**
     * Only records the group in the node's info; callers add the node to the container's children
     * separately.
     */
    void attachItem(Node node, GroupNode group) {
        ((Grouping.NodeInfo)this.labeling.getInfo(node)).setGroupNode(group.node);
    }

    /**
     * Accepts a Node or a GroupNode; a container is first replaced by its node, and the root
     * yields null. A node is mapped through its info's long node to the context's GroupNode.
     * Anything else, or a node without data, throws, so callers never see null except for the
     * root.
     */
    GroupNode parentOf(Object node) {
        if (node instanceof GroupNode) {
            node = ((GroupNode)node).node;
            if (node == null) {
                return null;
            }
        }

        if (node instanceof Node) {
            Node optNode = this.labeling.getInfo((Node)node).getLongNode();
            GroupNode group = this.context.getNodeData(optNode);
            if (group != null) {
                return group;
            }
        }

        throw new IllegalStateException("Item has no parent");
    }

    void bindItem(Object item, GroupNode node) {
        node.addChild(item);
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Tries to place an edge's kind 9 target and/or kind 8 source in one shared group. The side's
     * start node must be kind 15 and the opposite endpoint must pass context.isAncestor against
     * the start node's container. When the opposite endpoint is itself kind 8 or 9, its start node
     * is used in that check. The target side is tried first. On success, each matching endpoint is
     * attached to the parent of that container and clamped, and true is returned.
     */
    boolean tryMergeEdge(Edge edge, ItemLookup labeling) {
        Node src = edge.source(), tgt = edge.target();
        GraphAccessor ik1 = labeling.getInfo(src);
        GraphAccessor ik2 = labeling.getInfo(tgt);
        GroupNode node = null;
        if (ik2.getKind() == 9) {
            Node inner = ik2.getStartNode();
            GraphAccessor kk = labeling.getInfo(inner);
            if (kk.getKind() == 15) {
                GroupNode innerGroup = this.parentOf(inner);
                Node gate = src;
                if (ik1.getKind() == 8) {
                    gate = ik1.getStartNode();
                }

                if (this.context.isAncestor(gate, innerGroup.node)) {
                    node = this.parentOf(innerGroup);
                }
            }
        }

        if (node == null && ik1.getKind() == 8) {
            Node inner = ik1.getStartNode();
            GraphAccessor kk = labeling.getInfo(inner);
            if (kk.getKind() == 15) {
                GroupNode innerGroup = this.parentOf(inner);
                Node gate = tgt;
                if (ik2.getKind() == 9) {
                    gate = ik2.getStartNode();
                }

                if (this.context.isAncestor(gate, innerGroup.node)) {
                    node = this.parentOf(innerGroup);
                }
            }
        }

        if (node != null) {
            if (ik2.getKind() == 9) {
                this.attachItem(tgt, node);
                node.addChild(tgt);
                this.clampPosition(node.node, (Grouping.NodeInfo)ik2);
            }

            if (ik1.getKind() == 8) {
                this.attachItem(src, node);
                node.addChild(src);
                this.clampPosition(node.node, (Grouping.NodeInfo)ik1);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Places kind 8 and kind 9 endpoints of every edge that tryMergeEdge did not handle, using the
     * containers' rank extents.
     */
    public void fixEdgeOrder(ChainGroup chainGroup, ItemLookup labeling) {
        for (EdgeCursor ec = this.graph.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            if (!this.tryMergeEdge(edge, labeling)) {
                Node src = edge.source();
                Node tgt = edge.target();
                GraphAccessor ik1 = labeling.getInfo(src);
                GraphAccessor ik2 = labeling.getInfo(tgt);
                if (ik2.getKind() == 9) {
                    Node inner1 = ik2.getStartNode();
                    GraphAccessor kk1 = labeling.getInfo(inner1);
                    // The candidate is the parent of the container holding the target's start
                    // node.
                    GroupNode group = this.parentOf(this.parentOf(inner1));
                    // Both endpoints go into that group only when the start node is kind 15, the
                    // source is kind 8, and the source's end index lies inside the group's rank
                    // range, bounds included.
                    if (kk1.getKind() == 15 && ik1.getKind() == 8 && ik1.getEndIndex() >= group.minRank.getIndex() && ik1.getEndIndex() <= group.maxRank.getIndex()) {
                        this.attachItem(tgt, group);
                        this.attachItem(src, group);
                        group.addChild(tgt);
                        this.clampPosition(group.node, (Grouping.NodeInfo)ik1);
                        group.addChild(src);
                        this.clampPosition(group.node, (Grouping.NodeInfo)ik2);
                    } else {
                        GroupNode outer;
                        // A kind 8 source is placed first, by its start node's container or that
                        // container's parent for kind 15. The target placement below then starts
                        // from that container.
                        if (ik1.getKind() == 8) {
                            Node outer2 = ik1.getStartNode();
                            if (labeling.getInfo(outer2).getKind() == 15) {
                                outer = this.parentOf(this.parentOf(outer2));
                            } else {
                                outer = this.parentOf(ik1.getStartNode());
                            }

                            this.attachItem(src, outer);
                            outer.addChild(src);
                            this.clampPosition(outer.node, (Grouping.NodeInfo)ik1);
                        } else {
                            outer = this.parentOf(src);
                        }

                        int high = ik2.getEndIndex();
                        GroupNode child;
                        // climb until a group reaches the layer of the target
                        for (child = outer; child != this; child = this.parentOf(child)) {
                            if (child.maxRank.getIndex() >= high) {
                                break;
                            }

                            if (Grouping.debugOn) {
                                break;
                            }
                        }

                        this.attachItem(tgt, child);
                        child.addChild(tgt);
                        this.clampPosition(child.node, (Grouping.NodeInfo)ik2);
                    }
                } else if (ik1.getKind() == 8) {
                    // Only the source needs placing here; the climb starts at the target's parent
                    // and stops at the first group whose minRank is at or below the source's end
                    // index, or at the root.
                    int low = ik1.getEndIndex();
                    GroupNode grandParent;
                    // climb until a group reaches the layer of the source
                    for (grandParent = this.parentOf(tgt); grandParent != this; grandParent = this.parentOf(grandParent)) {
                        if (grandParent.minRank.getIndex() <= low) {
                            break;
                        }

                        if (Grouping.debugOn) {
                            break;
                        }
                    }

                    this.attachItem(src, grandParent);
                    grandParent.addChild(src);
                    this.clampPosition(grandParent.node, (Grouping.NodeInfo)ik1);
                }
            }

            if (Grouping.debugOn) {
                break;
            }
        }

    }

    /**
     * Places each kind 10 node by the nodes at the source of its first in-edge and the target of
     * its first out-edge; the default is the parent of that source node.
     */
    public void fixPorts(ChainGroup chainGroup, ItemLookup labeling) {
        NodeCursor nc = this.graph.nodes();

        while (nc.ok()) {
            Node node = nc.node();
            GraphAccessor ik = labeling.getInfo(node);
            if (ik.getKind() == 10) {
                Node src = node.firstInEdge().source();
                GraphAccessor isk = labeling.getInfo(src);
                GraphAccessor itk = labeling.getInfo(node.firstOutEdge().target());
                GroupNode group = this.parentOf(src);
                // With kind 15 on both sides, isAncestor between the two long nodes picks whose
                // parent is used, and a shared long node uses its own parent; if none holds, the
                // default stays.
                if (isk.getKind() == 15 && itk.getKind() == 15) {
                    if (this.context.isAncestor(isk.getLongNode(), itk.getLongNode())) {
                        group = this.parentOf(itk.getLongNode());
                    } else if (this.context.isAncestor(itk.getLongNode(), isk.getLongNode())) {
                        group = this.parentOf(isk.getLongNode());
                    } else if (itk.getLongNode() == isk.getLongNode()) {
                        group = this.parentOf(isk.getLongNode());
                    }
                } else if (isk.getKind() == 15) {
                    group = this.parentOf(isk.getLongNode());
                } else if (itk.getKind() == 15) {
                    group = this.parentOf(itk.getLongNode());
                }

                this.attachItem(node, group);
                group.addChild(node);
                this.clampPosition(group.node, (Grouping.NodeInfo)ik);
            }

            nc.next();
            if (Grouping.debugOn) {
                break;
            }
        }

    }

    /**
     * Walks only this root's layer slots and asks each container found there to compute its
     * offsets for that layer index; plain nodes in the slots are passed over.
     */
    public void applyLabels(ChainGroup chainGroup, ItemLookup labeling) {
        for (int i = 0; i < chainGroup.size(); ++i) {
            Handle hn = this.getLayer(i).firstCell();
            while (hn != null) {
                boolean isChain = hn.getValue() instanceof GroupNode;
                if (Grouping.debugOn) {
                    break;
                }

                if (isChain) {
                    GroupNode gn = (GroupNode)hn.getValue();
                    gn.computeLayerOffsets(chainGroup, i, labeling);
                }

                hn = hn.next();
            }
        }

    }

    /**
     * Chooses a container for a crossing node in layer from by looking at the nearest non-crossing
     * nodes before and after it. A group qualifies only if its rank range, widened by one layer on
     * one side, covers from. With inCrossingTrans true the widening is after maxRank: ranks 2..4
     * qualify for from 5. With false it is before minRank, and the same group fails for from 5.
     * Returns null when no group qualifies.
     */
    private GroupNode findBestChain(int from, Node base, boolean inCrossingTrans) {
        int offsetIn = inCrossingTrans ? 0 : 1;
        int offsetAfter = inCrossingTrans ? 1 : 0;
        HashMap priorities = new HashMap();
        HashSet inspected = new HashSet();
        EdgeList2 inList = this.collectPath(base, true);
        HashMap commonChains1 = new HashMap();
        ChainList traversePredecessors = new ChainList();

        // count direct parents and gather the groups spanning the layer on the incoming side
        for (NodeCursor p = inList.nodes(); p.ok(); p.next()) {
            Node outerNode = p.node();
            GroupNode gn = this.parentOf(outerNode);
            if (gn != null) {
                // Counts how many path nodes sit directly in each container, so a container
                // holding all of them can be recognized below.
                if (commonChains1.containsKey(gn)) {
                    int outerPos = (Integer)commonChains1.get(gn);
                    commonChains1.put(gn, new Integer(outerPos + 1));
                } else {
                    commonChains1.put(gn, new Integer(1));
                }
            }

            ChainList lstCh = this.chainOf(outerNode);
            // The priority starts at the chain length and drops outward, so inner containers rank
            // higher; only the first sighting of a container sets its priority.
            int offset = lstCh.size();

            for (Handle hnCh = lstCh.firstCell(); hnCh != null; hnCh = hnCh.next()) {
                GroupNode commonChain = (GroupNode)hnCh.getValue();
                int rank = commonChain.maxRank.getIndex() + offsetAfter;
                if (rank >= from && commonChain.minRank.getIndex() - offsetIn <= from && !inspected.contains(commonChain)) {
                    traversePredecessors.add(commonChain);
                    inspected.add(commonChain);
                    priorities.put(commonChain, new Integer(offset));
                }

                --offset;
                if (Grouping.debugOn) {
                    break;
                }
            }

            if (Grouping.debugOn) {
                break;
            }
        }

        if (inCrossingTrans) {
            // a group that directly holds every node of the path wins
            for (ElementCursor p = traversePredecessors.cursor(); p.ok(); p.next()) {
                GroupNode candidate = (GroupNode)p.current();
                // Only meaningful for a non-empty path, since an empty path leaves the counts
                // empty and nothing matches.
                if (commonChains1.containsKey(candidate) && ((Integer)commonChains1.get(candidate)).intValue() == inList.size()) {
                    return candidate;
                }

                if (Grouping.debugOn) {
                    break;
                }
            }
        }

        EdgeList2 outList = this.collectPath(base, false);
        ChainList traverseSuccessors = new ChainList();
        // Holds the groups that qualify on both sides; these keep the priority they got on the
        // incoming side.
        ChainList traverseLater = new EdgeList2();
        inspected.clear();
        commonChains1.clear();

        for (NodeCursor p = outList.nodes(); p.ok(); p.next()) {
            Node outerNodeSucc = p.node();
            GroupNode result = this.parentOf(outerNodeSucc);
            if (result != null) {
                if (commonChains1.containsKey(result)) {
                    int outerPos = (Integer)commonChains1.get(result);
                    commonChains1.put(result, new Integer(outerPos + 1));
                } else {
                    commonChains1.put(result, new Integer(1));
                }
            }

            ChainList lstCh = this.chainOf(outerNodeSucc);
            int offset = lstCh.size();

            for (Handle hnCh = lstCh.firstCell(); hnCh != null; hnCh = hnCh.next()) {
                GroupNode predecessor = (GroupNode)hnCh.getValue();
                int rank = predecessor.maxRank.getIndex() + offsetAfter;
                if (rank >= from && predecessor.minRank.getIndex() - offsetIn <= from) {
                    if (!inspected.contains(predecessor)) {
                        traverseSuccessors.add(predecessor);
                        inspected.add(predecessor);
                        // groups seen on both sides are preferred
                        if (priorities.containsKey(predecessor)) {
                            traverseLater.add(predecessor);
                        } else {
                            traversePredecessors.add(predecessor);
                            priorities.put(predecessor, new Integer(offset));
                        }
                    }
                }

                --offset;

                if (Grouping.debugOn) {
                    break;
                }
            }

            if (Grouping.debugOn) {
                break;
            }
        }

        if (!inCrossingTrans) {
            for (ElementCursor p = traverseSuccessors.cursor(); p.ok(); p.next()) {
                GroupNode candidate = (GroupNode)p.current();
                // On the outgoing side a qualifying container that directly holds every successor
                // path node is returned at once.
                if (commonChains1.containsKey(candidate) && ((Integer)commonChains1.get(candidate)).intValue() == outList.size()) {
                    return candidate;
                }

                if (Grouping.debugOn) {
                    break;
                }
            }
        }

        // Groups seen on both sides are the only choices when any exist; otherwise every
        // qualifying group is considered.
        ChainList choices = traverseLater.isEmpty() ? traversePredecessors : traverseLater;
        if (choices.isEmpty()) {
            return null;
        }

        // pick the candidate with the highest priority
        GroupNode aggrNode = (GroupNode)choices.first();
        int aggrPrio = (Integer)priorities.get(aggrNode);

        for (ElementCursor cur = choices.cursor(); cur.ok(); cur.next()) {
            GroupNode tmp = (GroupNode)cur.current();
            int currentPriority = (Integer)priorities.get(tmp);
            // The comparison is strict, so on equal priority the earlier choice in the list is
            // kept.
            if (aggrPrio < currentPriority) {
                aggrNode = tmp;
                aggrPrio = currentPriority;
            }

            if (Grouping.debugOn) {
                break;
            }
        }

        return aggrNode;
    }

    /**
     * Walks from begin in one direction, through predecessors when inLook is true and through
     * successors otherwise. Kind 6 and kind 7 nodes are only passed through, and every other node
     * reached is returned.
     */
    private EdgeList2 collectPath(Node begin, boolean inLook) {
        EdgeList2 ret = new EdgeList2();
        EdgeList2 examine = new EdgeList2();
        if (inLook) {
            examine.addAll(begin.predecessors());
            if (Grouping.debugOn) {
                examine.addAll(begin.successors());
            }
        } else {
            examine.addAll(begin.successors());
        }

        // passes through nodes of kind 6 and 7, collecting the first nodes of other kinds
        while (!examine.isEmpty()) {
            Node node = examine.popNode();
            GraphAccessor ik = this.labeling.getInfo(node);
            if (ik.getKind() == 6 || ik.getKind() == 7) {
                if (inLook) {
                    examine.addAll(node.predecessors());
                    continue;
                }

                examine.addAll(node.successors());
                continue;
            }

            ret.add(node);
            if (Grouping.debugOn) {
                break;
            }
        }

        return ret;
    }

    /**
     * Equal nodes return themselves and a null argument gives null. Both nodes must belong to
     * node1's graph, because the mark array is sized and indexed by that graph's nodes.
     */
    public Node lowestCommonNode(Node node1, Node node2) {
        if (node1 == node2) {
            return node1;
        }
        if (node1 != null && node2 != null) {
            int[] ord = new int[node1.getGraph().nodeCount()];
            ChainList ch1 = this.chainOf(node1);
            ChainList ch2 = this.chainOf(node2);
            // Marks node1 and then the node of each enclosing container; the root's null node is
            // skipped.
            ++ord[node1.index()];

            // mark the first node and all group nodes enclosing it
            for (ElementCursor cur = ch1.cursor(); cur.ok(); cur.next()) {
                Object cand = cur.current();
                boolean byNode = cand instanceof Node;
                if (Grouping.debugOn) {
                    break;
                }

                Node n = null;
                if (byNode) {
                    n = (Node)cand;
                }

                if (cand instanceof GroupNode) {
                    n = ((GroupNode)cand).node;
                }

                if (n != null) {
                    ++ord[n.index()];
                }
            }

            // If node2 is already marked, node1 is returned as is.
            if (ord[node2.index()] > 0) {
                return node1;
            }

            // Otherwise node2's containers are checked innermost first, and the node of the first
            // one that also encloses node1 is returned; null means they share no container with a
            // node.
            for (ElementCursor cur = ch2.cursor(); cur.ok(); cur.next()) {
                Object obj = cur.current();
                Node n2 = null;
                if (obj instanceof Node) {
                    n2 = (Node)obj;
                }

                if (obj instanceof GroupNode) {
                    n2 = ((GroupNode)obj).node;
                }

                if (n2 != null && ord[n2.index()] > 0) {
                    return n2;
                }

                if (Grouping.debugOn) {
                    break;
                }
            }

            return null;
        } else {
            return null;
        }
    }
}
