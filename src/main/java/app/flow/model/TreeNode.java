package app.flow.model;

import y.d.ab;
import y.d.g;

/**
 * General purpose tree node implementation.
 */
public class TreeNode implements Node {
    
    //=====================================[ ATTRIBUTES ]=========================

    /** Parent tree node element. */
    protected TreeNode parent;

    /** The list of child tree nodes. */
    protected ab children;

    /** The count of predecessors. */
    protected int depth;

    /**
     * This value is shared by every tree. Many methods read it once on entry and take other paths
     * when it is non-zero.
     */
    public static int counter = 0;

    //=====================================[ CONSTRUCTORS ]=======================

    /**
     * Constructs this descriptor as root.
     */
    public TreeNode() {
        this(null);
    }

    /**
     * Constructs this descriptor with the passed parent.
     * @param parent the parent (host) component.
     */
    public TreeNode(TreeNode parent) {
        this(parent, null);
    }

    /**
     * Constructs this descriptor with the passed parent.
     * @param parent the parent (host) component.
     * @param c the child components associated.
     */
    public TreeNode(TreeNode parent, ab c) {
        int x = TreeNode.counter;
        this.parent = parent;
        children = c;
        // Depth is derived from the parent when the node is constructed. A root gets 0; a child of
        // a depth-2 parent gets 3. setParent does not update it afterwards.
        if (isRoot()) {
            depth = 0;
            if (x == 0) {
                return;
            }
        }
        depth = this.parent.depth + 1;
    }

    /**
     * Constructs this descriptor with the passed parent, children and depth.
     * @param parent the parent (host) component.
     * @param c the child components associated.
     * @param extra the depth of this node.
     */
    public TreeNode(TreeNode parent, ab c, int extra) {
        // The depth is taken as given and is not checked against the parent.
        super();
        this.parent = parent;
        children = c;
        depth = extra;
    }

    //=====================================[ INTERFACE Node ]=======================

    /**
     * Returns a cursor over the children; a leaf gets a new empty child list.
     * @return the cursor over the children.
     */
    public g childIterator() {
        // An empty list passed in is dropped here and replaced by a new empty list.
        if (isLeaf()) {
            children = new ab();
        }
        return children.a();
    }

    public void setChildren(ab c) {
        children = c;
    }

    /**
     * Get the depth of this node.
     * @return the depth of the layer.
     * @see Node#getDepth()
     */
    public int getDepth() {
        return depth;
    }

    public void setDepth(int x) {
        depth = x;
    }

    /**
     * Get parent tree node element.
     * @return the parent tree node.
     * @see Node#getParent()
     */
    public Node getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    /**
     * Tests if this node is a tree leaf element.
     * @return <code>true</code> if this node is a tree leaf element;
     * <code>false</code> otherwise.
     * @see Node#isLeaf()
     */
    public boolean isLeaf() {
        if (children == null) {
            return true;
        }
        if (children.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Indicates whether this tree node is a root element.
     * @return <code>true</code> if this tree node is a root element;
     * <code>false</code> otherwise.
     * @see Node#isRoot()
     */
    public boolean isRoot() {
        if (parent == null) {
            return true;
        }
        return false;
    }

    /**
     * Adds the passed node to the children of this node.
     * The parent reference of the child will not be modified.
     * @param child the child item to add.
     */
    public void addChild(TreeNode child) {
        // The child's parent reference is not set here. It must be passed when the child is
        // constructed, or its depth and isRoot() will not match this node.
        if (children == null) {
            children = new ab();
        }
        children.add(child);
    }

    /**
     * Remove this component from the parent's child list.
     * @see #parent
     * @see #children
     */
    public void removeFromParent() {
        // The removed node keeps its parent reference, so it still reports isRoot() as false.
        if (!isRoot()) {
            ((TreeNode) getParent()).children.remove(this);
        }
    }
}
