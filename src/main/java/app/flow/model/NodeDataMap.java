package app.flow.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Associates the nodes of a tree with data elements.
 */
public class NodeDataMap implements NodeHolder {

    //=====================================[ ATTRIBUTES ]=========================

    /**
     * The tree whose nodes are mapped.
     */
    protected ModelFactory graph;
   
    /** Reference from tree node to data element. */
    private Map data;

    //=====================================[ CONSTRUCTORS ]======================

    /**
     * Constructs a map for the nodes of the passed tree.
     * @param zr the tree whose nodes are mapped.
     */
    public NodeDataMap(ModelFactory zr) {
        // The tree's root must be a TreeNode, because getRoot() casts it.
        this.graph = zr;
        data = new HashMap();
    }

    //=====================================[ PUBLIC INSTANCE METHODS ]============

    public void clear() {
        data.clear();
    }

    public ModelFactory getGraph() {
        return graph;
    }

    //============================[ IMPLEMENTATION NodeHolder ]============

    /**
     * Delivers the data element mapped to the root of the tree.
     * @return the data element of the tree root.
     */
    public Node getRoot() {
        // This returns the data element of the root, so traversals from this holder walk data
        // elements. Before populate() it is null.
        return (Node) getData((TreeNode) graph.getRoot());
    }

    //============================[ PUBLIC INSTANCE METHODS ]===================

    /**
     * Provides tree augmentation with your data defined elsewhere.
     * @param df the factory to use for supplying data element to connect to the tree nodes.
     */
    public void populate(DataFactory df) {
        // Traversal uses the tree as holder, not this map, so it walks the tree nodes even while
        // no data exists. Data already stored for a node is replaced.
        TreeTraversal.visitDepthFirstFromEdge(new Populator(df), graph);
    }

    public Object getData(TreeNode tn) {
        // TreeNode does not override equals or hashCode, so lookups match by node identity.
        return data.get(tn);
    }

    public void putData(TreeNode tn, Object dataEntry) {
        data.put(tn, dataEntry);
    }

    //============================[ INNER CLASSES ]==============================

    /**
     * Node visitor instance that populates the node inner data map by asking
     * the respective factory.
     */
    protected class Populator implements NodeVisitor {

        //===============[ ATTRIBUTES ]===================

        /** The factory instance responsible for creating the data element. */
        private DataFactory factory;

        //===============[ CONSTRUCTORS ]==================

        /**
         * Uses the passed factory instance as data source.
         * @param f the factory that will supply objects to the wrappers.
         */
        public Populator(DataFactory f) {
            factory = f;
        }

        //===============[ INTERFACE NodeVisitor ]=================

        /**
         * Creates the data element of the visited node with the factory.
         * @param src the currently visited node element in the tree.
         */
        public void visit(Node src) {
            TreeNode dwn = (TreeNode) src;
            Object rawData = factory.create();
            NodeDataMap.this.putData(dwn, rawData);
            // Only MappedNode data gets links back to its node and this map. Other objects are
            // stored as they are.
            if (rawData instanceof MappedNode) {
                ((MappedNode) rawData).setTreeNode(dwn);
                ((MappedNode) rawData).setMap(NodeDataMap.this);
            }
        }
    }
}
