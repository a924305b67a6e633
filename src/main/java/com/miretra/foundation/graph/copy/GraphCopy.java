package com.miretra.foundation.graph.copy;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.graph.NodeKey;

/**
 * A structural graph copier. Create a copy of <tt>CollabGraph</tt>
 * objects (including cyclic graphs) and if necessary have internal graphs
 * copied too. <p>
 * 
 * For each node in the original graph, a corresponding node is created in the
 * copy.<br>
 * For each subgraph in the original node, a corresponding subgraph is copied
 * and assigned to the node in the copy.<br>
 * For each edge in the original graph, a corresponding edge is added to the
 * copy.
 */
public class GraphCopy extends CollabGraph implements CopyFactory {
    
    protected final CollabGraph source;
    
    public GraphCopy(CollabGraph source) {
        this(source, null);
    }

    /**
     * A null helper makes this object its own factory, so subclass overrides of the create methods
     * take effect. They run before the subclass constructor body, so subclass fields are still
     * unset when they are called.
     */
    public GraphCopy(CollabGraph source, CopyFactory helper) {
        
        this.source = source;
        if (helper == null)
            helper = this;
        
        /*
         * loop through the nodes of the original
         * create a new one for each one in the copy 
         */
        NodeIterator originalNodes = source.nodeIterator();
        while (originalNodes.hasNext()) {
            NodeKey original = originalNodes.next();
            CopiedNode newNode = helper.createNode(this, original);
            addNode(newNode);
            CollabGraph nestedGraph = original.getNestedGraph();
            // Nested graphs go through createGraph, whose default builds a plain GraphCopy, so
            // nested copies get the default node and edge types.
            if (nestedGraph!=null)
                newNode.subgraph = helper.createGraph(nestedGraph); 
        }
        
        /*
         * loop through the nodes of the copy
         * for each node, loop through its edges
         * for each edge in the original, create a copy in the new graph
         */
        NodeIterator copiedNodes = nodeIterator();
        // Edges are copied only after every node exists, so an edge can point to a node that comes
        // later in iteration order, as cycles require.
        while (copiedNodes.hasNext()) {
            CopiedNode copiedNode = (CopiedNode) copiedNodes.next();
            NodeKey originalNode = copiedNode.origin;

            // loops through the out-edges of the original node
            EdgeIterator edges = originalNode.getEdges(Edge.OUT);
            while (edges.hasNext()) {
                Edge originalEdge = edges.next();
                
                // find corresponding node in new graph
                NodeKey originalEndNode = originalEdge.getEnd((byte) 1);
                // The copied end node is looked up by the original end's element key, which the
                // copy shares.
                CopiedNode copiedEndNode = (CopiedNode) findNode(originalEndNode.element.getKey(), true);
                
                helper.createEdge(copiedNode, copiedEndNode, originalEdge).attach();
            }
        }
    }
    
    /**
     * For overriding.
     */
    @Override
    public CopiedNode createNode(GraphCopy parent, NodeKey origin) {
        return new CopiedNode(parent, origin);
    }

    /**
     * For overriding.
     */
    @Override
    public CopiedEdge createEdge(CopiedNode from, CopiedNode to, Edge originalEdge) {
        return new CopiedEdge(from, to, originalEdge);
    }
    
    /**
     * For overriding.
     */
    @Override
    public GraphCopy createGraph(CollabGraph original) {
        return new GraphCopy(original);
    }
}
