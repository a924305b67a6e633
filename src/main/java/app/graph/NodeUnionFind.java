package app.graph;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/** Union-find structure over the nodes of a graph. */
class NodeUnionFind
{
    /** The underlying union-find structure. */
    UnionFind unionFind;

    /** The set element of each node, indexed by node index. */
    UnionFind.Element[] sets;

    /** Instantiates <code>this</code> with the Nodes of g each representing
     * their own set.*/
    public NodeUnionFind(final Graph g)
    {
        sets = new UnionFind.Element[g.nodeCount()];
        unionFind = new UnionFind();

        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            // Slots are keyed by node index, so indices must stay as they were at construction. A
            // node added later falls outside the array.
            sets[nc.node().index()] = unionFind.makeSet(nc.node());
        }
    }

    /** Merges the sets containing the two nodes.*/
    public void union(final Node setNode0, final Node setNode1)
    {
        unionFind.union(setOf(setNode0), setOf(setNode1));
    }

    /** Returns a representative node of the set containing the given node. */
    public Node find(final Node setNode)
    {
        return nodeOf(unionFind.find(setOf(setNode)));
    }

    public boolean sameSet(final Node nodeA, final Node nodeB)
    {
        // Two nodes share a set exactly when both lookups return the same representative node.
        return find(nodeA) == find(nodeB);
    }

    private UnionFind.Element setOf(final Node node)
    {
        return sets[node.index()];
    }

    private Node nodeOf(final UnionFind.Element set)
    {
        // A null set element maps to a null node.
        return (set != null) ? (Node) unionFind.getValue(set) : null;
    }
}
