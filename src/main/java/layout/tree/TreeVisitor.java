package layout.tree;

import y.base.DataAcceptor;

/**
 * A visitor to do some action at each node of a subtree.
 */
public interface TreeVisitor {
    void visit(DataAcceptor nodeLabel, DataAcceptor nodeMap, DataAcceptor rankMap);
    /**
     * Implementations may rely on visit having run first.
     */
    void finish();
}
