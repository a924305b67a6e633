package app.flow.model;

/**
 * Helper class implementing high level traversal and augmentation
 * over the builtin trees.
 */
public class DataNodeMap extends NodeDataMap implements DataFactory {

    //=====================================[ CONSTRUCTORS ]=======================

    /**
     * @see NodeDataMap#NodeDataMap(ModelFactory)
     * @see #populateDefaults()
     */
    public DataNodeMap(ModelFactory zr) {
        super(zr);
        // This runs during construction, so a subclass override sees its own fields not yet
        // initialized.
        populateDefaults();
    }

    //=====================================[ INSTANCE METHODS ]===================

    /**
     * Requests wrapper associations for all existing tree structure nodes.
     * Implemented in terms of {@link #create()}.
     */
    protected void populateDefaults() {
        // This map serves as the factory, so every tree node gets a new DataNode whose data is
        // null.
        TreeTraversal.visitDepthFirstFromEdge(new Populator(this), graph);
    }

    /**
     * Sets the class with the passed name as data of every wrapper.
     * @param eda the fully qualified class name.
     */
    public void setDataClass(String eda) {
        // The stored data is the Class object itself, not an instance of it.
        TreeTraversal.visitDepthFirstFromEdge(new DataLoader(eda), graph);
    }

    /**
     * Sets the data of every wrapper from the passed factory.
     * @param eda the factory for building data objects.
     */
    public void setDataFactory(DataFactory eda) {
        TreeTraversal.visitDepthFirstFromEdge(new DataLoader(eda), graph);
    }

    /**
     * Sets or replaces the wrapper for the given node.
     * @param tn the tree node.
     * @param wn the wrapper.
     */
    public void putNode(TreeNode tn, DataNode wn) {
        putData((TreeNode) tn, (Object) wn);
    }

    /**
     * Returns node data element for the specified lookup parameters.
     * @param tn the tree meta node info.
     * @return the found data during lookup with the specified key.
     */
    public DataNode getNode(TreeNode tn) {
        // The data must be a DataNode, or the cast throws ClassCastException. The result is null
        // for a node without data.
        return (DataNode) getData(tn);
    }

    /**
     * Returns node data element value for the specified lookup parameters.
     * @param tn the tree meta node info.
     * @return the found data during lookup with the specified key.
     */
    public Object getValue(TreeNode tn) {
        // A node without a wrapper throws NullPointerException here.
        return getNode(tn).getData();
    }

    /**
     * Sets this nodes data element for the specified lookup parameters.
     * @param tn the tree meta node info.
     * @param o the object to store in the data wrapper.
     */
    public void setValue(TreeNode tn, Object o) {
        getNode(tn).setData(o);
    }

    //=====================================[ INTERFACE DataFactory ]=================

    /**
     * Factory utility for deriving node data elements.
     * @return the created data node that will be attached to this.
     */
    public Object create() {
        return new DataNode();
    }

    //=====================================[ INTERFACE Object ]=======================

    /**
     * Returns human readable ASCII art of the tree hierarchy.
     * @return the stringified representation.
     */
    public String toString() {
        // This walks the wrappers from the root's data element and prints each wrapper's data.
        return TreeUtils.dumpTreeOf(this);
    }

    //=====================================[ INNER CLASSES ]=======================

    /**
     * Node visitor that sets the data of the wrapper of each visited node.
     */
    protected class DataLoader implements NodeVisitor {

        //===============[ ATTRIBUTES ]===================

        /** Reference to compatible factory. */
        private DataFactory factory;

        /** The name of the data class if set. */
        private String className;

        /** Toggles the mode of operation. */
        private boolean useClassName;

        //===============[ CONSTRUCTORS ]==================

        /**
         * Constructs an instance that uses the class with the passed name as data.
         * @param className the fully qualified class name to use.
         */
        public DataLoader(String className) {
            this.className = className;
            this.useClassName = true;
        }

        /**
         * Constructs an instance with the passed factory for data creation.
         * @param factory the factory for creating wrapper data objects.
         */
        public DataLoader(DataFactory factory) {
            this.factory = factory;
            this.useClassName = false;
        }

        //===============[ INTERFACE NodeVisitor ]=================

        /**
         * Sets the data of the wrapper of the visited node.
         * @param tn the currently visited tree network element.
         */
        public void visit(Node tn) {

            // Each visited node must already have a wrapper. The constructor's populateDefaults()
            // supplies one.
            DataNode wn = getNode((TreeNode) tn);
            if (useClassName) {
                try {
                    wn.setData(Class.forName(className));
                    return;
                } catch (ClassNotFoundException e) {
                    // When the class is missing, the wrapper keeps its previous data while counter
                    // is 0.
                    System.err.println("Data object class in TreeNodeWrapperMap not found!");
                    if (TreeNode.counter == 0) {
                        return;
                    }
                }
            }
            wn.setData(factory.create());
        }
    }
}
