package app.flow.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.d.ab;
import y.d.d;
import y.d.y_2;

/**
 * Tree of {@link TreeNodeInfo} nodes.
 * The implementation uses a simple map for storing the mapping between
 * a graph node and its related tree node.
 */
public class NodeMap extends ModelFactory{

    //=====================================[ ATTRIBUTES ]=========================

    /** Mapping from graph node to tree node. */
    protected Map nodeByEdge;
   
    /** The graph the tree is built for. */
    protected d factory;

    //=====================================[ CONSTRUCTORS ]=======================

    /**
     * Creates a non-initialized instance for bean compatibility.
     */
    public NodeMap() {
        // The factory stays null until setFactory is called.
        nodeByEdge = new HashMap();
    }

    /**
     * Creates an instance for the passed graph.
     * @param graph the graph the tree is built for.
     */
    public NodeMap(d graph) {
        this();
        setFactory(graph);
    }

    //=====================================[ PUBLIC INSTANCE METHODS ]============

    public void reset() {

    }

    /**
     * Obtains the tree node associated with the passed graph node.
     * @param key the graph node.
     * @return the tree hierarchy information or <CODE>null</CODE>.
     */
    public TreeNodeInfo getNode(y_2 key) {
        // The result is null for a graph node that was never associated.
        return (TreeNodeInfo) nodeByEdge.get(key);
    }

    public TreeNodeInfo createNode(TreeNodeInfo tni, y_2 graphNode) {
        return createNode(tni, null, graphNode);
    }

    public TreeNodeInfo createNode(TreeNodeInfo tni, ab list, y_2 graphNode) {
        TreeNodeInfo tn = new TreeNodeInfo(tni, list, graphNode);
        // A node created without a graph node, such as the root made by setRoot(null), is never
        // entered in the map, so getNode cannot reach it.
        if (graphNode != null) {
            associate(graphNode, tn);
        }
        return tn;
    }

    public void clearRoot() {
        net = null;
    }

    public void finish() {

    }

    public void setFactory(d factory) {
        this.factory = factory;
    }

    /**
     * Sets the root tree node; creates a new one if <CODE>null</CODE> is passed.
     * @param root the root tree node.
     */
    public void setRoot(TreeNodeInfo root) {
        if (root == null) {
            this.net = createNode(null, null, null);
            if (TreeNode.counter == 0) {
                return;
            }
        }
        this.net = root;
    }

    /**
     * Stores the mapping from graph node to tree node.
     * @param key the graph node to associate.
     * @param info the tree hierarchy information.
     */
    public void associate(y_2 key, TreeNodeInfo info) {
        // A second association for the same graph node replaces the first one.
        nodeByEdge.put(key, info);
    }

    public y_2 getEdge(TreeNodeInfo info) {
        // A null info throws NullPointerException.
        return info.getGraphNode();
    }

    //=====================================[ INTERFACE Object ]===================

    /**
     * Returns human readable ASCII art of the tree hierarchy.
     */
    public String toString() {
        return TreeUtils.dumpTreeOf(this);
    }

    /**
     * Discards all mappings from non existing graph elements.
     */
    public void pruneUnmapped() {
        int x = TreeNode.counter;
        // Removal goes through the iterator. Removing from the map directly while iterating its
        // key set would throw ConcurrentModificationException. Only keys whose case_() is null are
        // removed.
        Iterator iter = nodeByEdge.keySet().iterator();
        do {
            if (!iter.hasNext()) {
                return;
            }
            y_2 n = (y_2) iter.next();
            if (n.case_() != null) {
                continue;
            }
            iter.remove();
            if (x != 0) {
                return;
            }
        } while (true);
    }
}
