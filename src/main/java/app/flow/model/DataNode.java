package app.flow.model;

/**
 * Application specific tree data node.
 * For the {@link app.flow.model.DataNodeMap}, the
 * {@link app.flow.model.MappedNode#getMap() map} and
 * {@link app.flow.model.MappedNode#getTreeNode() treeNode} properties
 * must be non <code>null</code>.
 * Since
 * {@link #getDepth() depth}, {@link #getParent() parent}, and
 * {@link #childIterator() iterators over children}
 * are retrieved from the attached tree node map,
 * the only task left for implementors is to actually supply the correct
 * mapping between the attached tree node and the corresponding
 * descriptor wrapper.
 *
 */
public class DataNode extends MappedNode {
    
    //=====================================[ ATTRIBUTES ]=========================

    /**
     * @see MappedNode
     * @see NodeDataMap
     * @see TreeNode
     */
    protected TreeNode node;

    /**
     * @see MappedNode
     * @see DataNodeMap
     * @see NodeDataMap
     */
    protected DataNodeMap owner;
    
    /**
     * Structure methods use the inherited treeNode and map, not node or owner.
     */
    private Object data;

     
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    //=====================================[ INTERFACE Object ]=======================

    /**
     * Returns the string representation of the data element.
     * @return the signature string of this object.
     */
    public String toString() {
        // Data is null until it is set, for example by DataLoader. Until then this throws
        // NullPointerException, and so does a dump of the tree.
        return data.toString();
    }
}
