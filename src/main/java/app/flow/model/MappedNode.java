package app.flow.model;

import y.d.g;

/**
 * Abstract base class for data nodes that take their tree structure
 * from an underlying {@link TreeNode}.
 */
public abstract class MappedNode implements Node {
    
    //=====================================[ ATTRIBUTES ]=========================

    /** The underlying tree node attached. */
    protected TreeNode treeNode;

    /** The associated map. */
    protected NodeDataMap map;

    //=====================================[ PUBLIC INSTANCE METHODS ]=============

    /**
     * Obtains the tree node associated with this instance.
     * @return the tree node.
     */
    public TreeNode getTreeNode() {
        return treeNode;
    }

    /**
     * Sets the underlying tree node.
     * @param treeNode the tree node.
     */
    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    /**
     * Returns the map this node belongs to.
     * @return the associated map.
     */
    public NodeDataMap getMap() {
        return map;
    }

    /**
     * Associates a new map with this instance.
     * @param map the to be used attached map.
     */
    public void setMap(NodeDataMap map) {
        this.map = map;
    }

    /**
     * Returns a cursor over the data elements of the children.
     * @return the cursor over the children.
     */
    public g childIterator() {
        // Each child is mapped to its data element when for_() is called. A child without data
        // yields null.
        g ec = treeNode.childIterator();
        return new MappedIterator(ec);
    }

    /**
     * Get the depth of the underlying tree node.
     * @return the depth of the layer.
     * @see app.flow.model.Node#getDepth()
     * @pre getTreeNode() != null
     */
    public int getDepth() {
        return treeNode.getDepth();
    }

    /**
     * Get the map data associated with the underlying tree node parent.
     * @return the parent tree node.
     * @see app.flow.model.Node#getParent()
     * @pre getMap() != null
     */
    public Node getParent() {
        // For a root, the parent tree node is null, and a lookup with null yields null unless a
        // null key was stored.
        TreeNode parentTN = (TreeNode) treeNode.getParent();
        return (Node) map.getData(parentTN);
    }

    /**
     * Tests if this node is a tree leaf element.
     * @return <code>true</code> if this node is a tree leaf element;
     * <code>false</code> otherwise.
     * @see app.flow.model.Node#isLeaf()
     * @pre getTreeNode() != null
     */
    public boolean isLeaf() {
        return treeNode.isLeaf();
    }

    /**
     * Indicates whether this tree node is a root element.
     * @return <code>true</code> if this tree node is a root element;
     * <code>false</code> otherwise.
     * @see app.flow.model.Node#isRoot()
     * @pre getTreeNode() != null
     */
    public boolean isRoot() {
        return treeNode.isRoot();
    }

    //=====================================[ INNER CLASSES ]===================

    /**
     * Cursor that maps the tree nodes of a wrapped cursor to their data elements.
     */
    class MappedIterator implements g {

	//=====================================[ ATTRIBUTES ]=====================
       
        /** The wrapped cursor. */
        g host;

	//=====================================[ CONSTRUCTORS ]===================
       
        /**
         * Constructs a cursor with the passed wrapped cursor.
         */
        public MappedIterator(g host) {
            this.host = host;
        }

	//=====================================[ INTERFACE g ]============
       
        /**
         * Delegates to the wrapped cursor.
         */
        public void if_() {
            host.if_();
        }

        /**
         * Delegates to the wrapped cursor.
         */
        public boolean do_() {
            return host.do_();
        }

        /**
         * Delegates to the wrapped cursor.
         */
        public void try_() {
            host.try_();
        }

        /**
         * Delegates to the wrapped cursor.
         */
        public int new_() {
            return host.new_();
        }

        /**
         * Delegates to the wrapped cursor.
         */
        public void int_() {
            host.int_();
        }

        /**
         * Returns the data element of the current tree node of the wrapped cursor.
         */
        public Object for_() {
            // The wrapped cursor must yield TreeNodes. Lookups use the outer instance's current
            // map.
            TreeNode n = (TreeNode) host.for_();
            return map.getData(n);
        }

        /**
         * Delegates to the wrapped cursor.
         */
        public void a() {
            host.a();
        }
    }
}
