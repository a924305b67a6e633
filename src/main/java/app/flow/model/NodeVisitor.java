package app.flow.model;

/**
 * Special interface for making the {@link app.flow.model.TreeTraversal}
 * work.
 *
 */
public interface NodeVisitor {
    
    //=====================================[ PUBLIC INSTANCE METHODS ]===========
   
    /**
     * Special method signature for {@link app.flow.model.TreeTraversal}.
     * @param node the tree node of the currently processed structure element.
     */
    public void visit(Node node);
}
