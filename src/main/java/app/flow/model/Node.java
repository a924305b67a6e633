package app.flow.model;

import y.d.g;

/**
 * Special interface for making the {@link app.flow.model.TreeTraversal}
 * work.
 *
 */
public interface Node {
    
    //=====================================[ PUBLIC INSTANCE METHODS ]===========
   
    /**
     * Get parent element.
     * @return parent element.
     */
    public Node getParent();

    /**
     * Returns a cursor over the child elements.
     * @return the cursor over the children.
     */
    public g childIterator();

    /**
     * Test for a root element.
     * @return <code>true</code> if this node is the root node;
     * <code>false</code> otherwise.
     * @see #getParent()
     */
    public boolean isRoot();

    /**
     * Test for a leaf element.
     * @return <code>true</code> if this node is a leaf node;
     * <code>false</code> otherwise.
     */
    public boolean isLeaf();

    /**
     * Ask depth of element.
     * @return integer correspondent to depth of current element.
     */
    public int getDepth();
}
