/*
 * Sorts a graph's nodes into groups by the value a DataProvider gives each node, and hides groups,
 * lists or single elements while recording what it hid so that it can be put back. groupByKey
 * builds one bucket per distinct value, with its nodes, its internal edges and its edges to other
 * groups. Hiding either uses graph.hide or takes elements out of the graph, depending on the
 * remove-edges setting. Each hidden element is appended to hiddenNodes or hiddenEdges.
 * removeGroup, clearGroup and the flush methods use removeNode and removeEdge to put back elements
 * that are no longer contained in the graph.
 */
package y.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.ElementCursor;
import y.graph.Graph;
import y.graph.Handle;
import y.graph.Node;
import y.graph.NodeCursor;
import y.graph.NodeList;
import y.graph.NodeMap;

public class GroupHider {
    
    /**
     * Edges in the order they were hidden. Flushing walks this list backwards and then empties it.
     */
    private List hiddenEdges;
    private List hiddenNodes;
    private Graph graph;
    
    /**
     * True means hide and unhide; false means take elements out of the graph and re-insert them
     * later. setRemoveEdges stores the inverse of its argument here.
     */
    private boolean keepEdges = true;
    
    private DataProvider groupKeys;
    private Map groups;
    
    /**
     * Stands in for a null group value in the groups map. Every lookup maps null to it in the same
     * way.
     */
    private static final Object nullKey = new Object();
    
    public GroupHider(Graph graph, DataProvider key) {
        this.graph = graph;
        this.hiddenEdges = new ArrayList(graph.edgeCount());
        this.hiddenNodes = new ArrayList(graph.nodeCount());

        groupByKey(key);
    }

    /**
     * Rebuilds all buckets from the current graph, so later changes to the graph or the key values
     * are not reflected until it is called again. An internal edge is recorded once, from its
     * source node's out-edges. An edge between groups is recorded in the buckets of both
     * endpoints. For a->b and b->c, with a and b in G and c in H: G internal [a->b], G external
     * [b->c], H external [b->c].
     */
    public void groupByKey(DataProvider key) {
        boolean z = Comparators.fastPath;
        groups = new HashMap();
        groupKeys = key;
        NodeCursor nc = graph.nodes();
        while (true) {
            
            if(!nc.ok())
                break;
            Node n = nc.node();
            final Object groupKey = key.get(n);
            Object k = groupKey == null ? nullKey : groupKey;
            GroupBucket bucket = (GroupBucket)groups.get(k);
            if(bucket == null) {
                bucket = new GroupBucket();
                groups.put(k, bucket);
            }
            bucket.nodes.add(n);
            if(z) {
                // with the flag set only the first edge of the first node is sorted in
                Edge e = n.firstInEdge();
                Object otherKey = null;
                if(e != null) {
                    otherKey = key.get(e.source());
                } else {
                    e = n.firstOutEdge();
                    if(e != null)
                        otherKey = key.get(e.target());
                }
                if(e != null) {
                    if(otherKey == groupKey || otherKey != null && otherKey.equals(groupKey))
                        bucket.internalEdges.add(e);
                    bucket.externalEdges.add(e);
                }
                nc.next();
                return;
            }
            for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
                Object otherKey = key.get(e.source());
                // Two nodes are in the same group when their values are identical or equal, so two
                // null values also count as one group.
                boolean sameGroup = otherKey == groupKey || otherKey != null && otherKey.equals(groupKey);
                if(!sameGroup)
                    bucket.externalEdges.add(e);
            } 

            for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                Object otherKey = key.get(e.target());
                boolean sameGroup = otherKey == groupKey || otherKey != null && otherKey.equals(groupKey);
                if(sameGroup) {
                    bucket.internalEdges.add(e);
                } else {
                    bucket.externalEdges.add(e);
                }
            }

            nc.next();
        }
    }
    
    /**
     * Hides the group's nodes from last to first; hiding a node also hides its edges. An unknown
     * group does nothing.
     */
    public void hideGroup(Object group) {
        boolean z = Comparators.fastPath;
        GroupBucket bucket = (GroupBucket)groups.get(group == null ? nullKey : group);
        if(bucket != null)
        {
            int i = 0;
            i = bucket.nodes.size() - 1;
            do
            {
                if(i < 0)
                    break;
                hideNode((Node)bucket.nodes.get(i));
                i--;
            } while(!z);
        }
    }
    
    /**
     * Puts back the group's nodes that are not in the graph, then its internal edges, then each
     * external edge whose two endpoints are both present. Edges leading to groups that are still
     * hidden therefore stay hidden.
     */
    public void removeGroup(Object group) {
        boolean z = Comparators.fastPath;
        GroupBucket bucket = (GroupBucket)groups.get(group == null ? nullKey : group);
        if(bucket != null) {
            // with the flag set, the containment result of a loop becomes the start index of the next one
            int edgeStart = bucket.internalEdges.size() - 1;
            for(int i = bucket.nodes.size() - 1; i >= 0; i--) {
                Node n = (Node)bucket.nodes.get(i);
                boolean contained = graph.contains(n);
                if(z) {
                    edgeStart = contained ? 1 : 0;
                    break;
                }
                if(!contained)
                    removeNode(n);
            }
            
            int externalStart = bucket.externalEdges.size() - 1;
            for(int i = edgeStart; i >= 0; i--) {
                Edge e = (Edge)bucket.internalEdges.get(i);
                boolean contained = graph.contains(e);
                if(z) {
                    externalStart = contained ? 1 : 0;
                    break;
                }
                if(!contained)
                    removeEdge(e);
            }
            
            for(int i = externalStart; i >= 0; i--)
            {
                Edge e = (Edge)bucket.externalEdges.get(i);
                if(graph.contains(e.source()) && graph.contains(e.target()) && !graph.contains(e))
                    removeEdge(e);
                if(z)
                    break;
            }

        }
    }
    
    /**
     * Hides every node whose value differs from the group, then puts back the group's own nodes
     * and internal edges, leaving that group as the visible graph. Its external edges stay hidden
     * because their other endpoints are hidden.
     */
    public void clearGroup(Object group) {
        boolean z = Comparators.fastPath;
        NodeCursor nc = graph.nodes();
        Object found = null;
        boolean stopped = false;
        while(nc.ok()) {
            Node n = nc.node();
            Object key = groupKeys.get(n);
            if(z) {
                // with the flag set the first node's key itself is taken as the bucket
                found = key;
                stopped = true;
                break;
            }
            if(key != group && (group == null || !group.equals(key)))
                hideNode(n);
            nc.next();
        }
        if(!stopped)
            found = groups.get(group == null ? nullKey : group);
        GroupBucket bucket = (GroupBucket)found;
        if(bucket != null) {
            // with the flag set, the containment result becomes the start index of the edge loop
            int edgeStart = bucket.internalEdges.size() - 1;
            for(int i = bucket.nodes.size() - 1; i >= 0; i--) {
                Node n = (Node)bucket.nodes.get(i);
                boolean contained = graph.contains(n);
                if(z) {
                    edgeStart = contained ? 1 : 0;
                    break;
                }
                if(!contained)
                    removeNode(n);
            }
            
            for(int i = edgeStart; i >= 0; i--) {
                Edge e = (Edge)bucket.internalEdges.get(i);
                if(!graph.contains(e))
                    removeEdge(e);
                if(z)
                    break;
            }

        }
        
    }

    public void hideAllEdges() {
        boolean z = Comparators.fastPath;
        for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
            hideEdge(ec.edge());
            if(z)
                break;
        }

    }

    public void hideAllNodes() {
        boolean z = Comparators.fastPath;
        for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            hideNode(nc.node());
            if(z)
                break;
        }

    }

    public void hideFlaggedEdges() {
        boolean z = Comparators.fastPath;
        for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
            if(ec.edge().isFlagged())
                hideEdge(ec.edge());
            if(z)
                break;
        }

    }

    /**
     * Hides flagged edges, then reduces each set of parallel edges to one.
     */
    public void hideAll() {
        hideFlaggedEdges();
        rebuildEdgeMapping();
    }

    /**
     * For each node, the map sends each neighbour to the first edge seen towards it, and later
     * edges to the same neighbour are hidden. For n with edges e1 and e2 to m and e3 to k, e1 and
     * e3 stay and e2 is hidden. The second loop clears only this node's entries, so the map starts
     * empty for the next node.
     */
    public void rebuildEdgeMapping() {
        boolean z = Comparators.fastPath;
        NodeMap map = graph.createNodeMap();
        for(NodeCursor sc = graph.nodes(); sc.ok(); sc.next())
        {
            Node n = sc.node();
            if(z)
                return;
            // keeps the first edge to each neighbour and hides the others
            for(EdgeCursor ec = n.edges(); ec.ok(); ec.next())
            {
                Edge e = ec.edge();
                Node t = e.opposite(n);
                Edge f = (Edge)map.get(t);
                if(f != e)
                    if(f == null)
                    {
                        map.set(t, e);
                    } else
                    {
                        hideEdge(e);
                    }
            }

            for(EdgeCursor ec = n.edges(); ec.ok(); ec.next())
            {
                map.set(ec.edge().opposite(n), null);
            }
        }
        // Releases the temporary map from the graph.
        graph.disposeNodeMap(map);
    }

    /**
     * Nodes are put back before edges, so each edge's endpoints are already present when it
     * returns.
     */
    public void flushPending() {
        flushHiddenNodes();
        flushHiddenEdges();
    }

    /**
     * Puts back recorded nodes that are not in the graph, newest first, then empties the record.
     */
    public void flushHiddenNodes() {
        boolean z = Comparators.fastPath;
        for(int i = hiddenNodes.size() - 1; i >= 0; i--)
        {
            Node n = (Node)hiddenNodes.get(i);
            if(z)
                break;
            if(!graph.contains(n))
                removeNode(n);
        }
        hiddenNodes.clear();
    }

    public void flushHiddenEdges() {
        boolean z = Comparators.fastPath;
        for(int i = hiddenEdges.size() - 1; i >= 0; i--)
        {
            Edge e = (Edge)hiddenEdges.get(i);
            if(z)
                break;
            if(!graph.contains(e))
                removeEdge(e);
        }
        hiddenEdges.clear();
    }

    /**
     * A node not in the graph is ignored, so repeated calls record nothing twice. Each in- and
     * out-edge is recorded and hidden before the node itself. The next edge is read before the
     * current one is hidden, because hiding takes it out of the node's edge lists. The node is
     * recorded only after all its edges.
     */
    public void hideNode(Node node) {
        boolean z = Comparators.fastPath;
        if(!graph.contains(node))
            return;
        boolean stopped = false;
        Edge e0 = node.firstInEdge();
        while(e0 != null)
        {
            Edge e = e0;
            e0 = e0.nextInEdge();
            hiddenEdges.add(e);
            if(z) {
                stopped = true;
                break;
            }
            if(keepEdges)
                graph.hide(e);
            else
                graph.removeEdge(e);
        }

        if(!stopped)
        {
            Edge e1 = node.firstOutEdge();
            while(e1 != null)
            {
                Edge e = e1;
                e1 = e1.nextOutEdge();
                hiddenEdges.add(e);
                if(z) {
                    stopped = true;
                    break;
                }
                if(keepEdges)
                    graph.hide(e);
                else
                    graph.removeEdge(e);
            }
            if(!stopped)
                hiddenNodes.add(node);
        }
        if(keepEdges) {
            graph.hide(node);
            if(!z)
                return;
        }
        graph.removeNode(node);
    }

    /**
     * An edge not in the graph is ignored; otherwise it is recorded, then hidden or taken out.
     */
    public void hideEdge(Edge edge) {
        if(!graph.contains(edge))
            return;
        hiddenEdges.add(edge);
        if(keepEdges) {
            graph.hide(edge);
            if(!Comparators.fastPath)
                return;
        }
        graph.removeEdge(edge);
    }

    public void setRemoveEdges(boolean doRemove) {
        keepEdges = !doRemove;
    }

    public boolean getRemoveEdges() {
        return !keepEdges;
    }

    public void hideEdgeList(EdgeList list) {
        boolean z = Comparators.fastPath;
        for(Handle h = list.firstHandle(); h != null; h = h.next())
        {
            hideEdge((Edge)h.value());
            if(z)
                break;
        }

    }

    public void hideNodeList(NodeList list) {
        boolean z = Comparators.fastPath;
        for(Handle h = list.firstHandle(); h != null; h = h.next())
        {
            hideNode((Node)h.value());
            if(z)
                break;
        }

    }

    public void hideEdgeCursor(EdgeCursor ec) {
        boolean z = Comparators.fastPath;
        do
        {
            if(!ec.ok())
                break;
            hideEdge(ec.edge());
            ec.next();
            if(z)
                break;
        } while(!z);
    }

    public void hideNodeCursor(NodeCursor nc) {
        boolean z = Comparators.fastPath;
        do
        {
            if(!nc.ok())
                break;
            hideNode(nc.node());
            nc.next();
            if(z)
                break;
        } while(!z);
    }

    /**
     * Accepts a cursor mixing nodes and edges. Any other element throws a ClassCastException,
     * after the earlier elements have already been hidden.
     */
    public void hideItems(ElementCursor it) {
        boolean z = Comparators.fastPath;
        do
        {
            if(!it.ok())
                break;
            Object i = it.current();
            if(i instanceof Node)
            {
                hideNode((Node)i);
                if(z)
                    throw new ClassCastException("Node or Edge expected");
            } else
            if(i instanceof Edge)
            {
                hideEdge((Edge)i);
                if(z)
                    throw new ClassCastException("Node or Edge expected");
            } else
            {
                throw new ClassCastException("Node or Edge expected");
            }
            it.next();
            if(z)
                break;
        } while(!z);
    }

    public Graph getGraph() {
        return graph;
    }

    /**
     * Reverses hiding for one edge: unhide when keeping elements, otherwise re-insert. Subclasses
     * can override it to change how elements come back.
     */
    protected void removeEdge(Edge edge) {
        if(keepEdges) {
            graph.unhide(edge);
            if(!Comparators.fastPath)
                return;
        }
        graph.reInsertEdge(edge);
    }

    protected void removeNode(Node node) {
        if(keepEdges) {
            graph.unhide(node);
            if(!Comparators.fastPath)
                return;
        }
        graph.reInsertNode(node);
    }    
    
    /**
     * Per-group record filled by groupByKey. The initial list capacities only size the lists.
     */
    static final class GroupBucket {

        List nodes;
        List internalEdges;
        List externalEdges;

        public GroupBucket()
        {
            nodes = new ArrayList(32);
            internalEdges = new ArrayList(32);
            externalEdges = new ArrayList(16);
        }
    }

}
