package app.flow.model;

/**
 * Holder of the root of a tree.
 *
 */
public interface NodeHolder {
    
    //=====================================[ INSTANCE METHODS ]===================

    /**
     * Returns the root node.
     * @return the root node.
     */
    public Node getRoot();

}
