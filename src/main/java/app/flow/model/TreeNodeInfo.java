package app.flow.model;

import y.d.ab;
import y.d.y_2;

/**
 * Tree node that refers to a graph node.
 */
public class TreeNodeInfo extends TreeNode {
    
    //=====================================[ ATTRIBUTES ]=========================

    /** Reference from graph Node to info. */
    protected y_2 graphNode;

    //=====================================[ CONSTRUCTORS ]=======================

    /**
     * Constructs this descriptor as root.
     */
    public TreeNodeInfo() {
        super();
        // A root built here has no graph node, so NodeMap never associates it.
        this.graphNode = null;
    }
    /**
     * Constructs this descriptor with the passed parent.
     * @param parent the parent (host) component.
     * @param neighbors the child components associated.
     * @param graphNode the related graph node.
     */
    public TreeNodeInfo(TreeNodeInfo parent, ab neighbors, y_2 graphNode) {
        super(parent, neighbors);
        // Depth is already derived from the parent by the superclass constructor.
        this.graphNode = graphNode;
    }

    //=====================================[ INSTANCE METHODS ]=======================

    public y_2 getGraphNode() {
        return graphNode;
    }

    public void setGraphNode(y_2 graphNode) {
        // The NodeMap association keyed by the old graph node is not updated.
        this.graphNode = graphNode;
    }

    //=====================================[ INTERFACE Object ]=======================

    /**
     * Generates a dump containing the related graph node and the depth.
     */
    public String toString() {
        // The two leading newlines separate nodes in a dump with a blank line. A null graph node
        // prints as "null".
        return "\n\n" + "Node: " + graphNode  + "\n" +
               "Depth: " + depth;
    }
}
