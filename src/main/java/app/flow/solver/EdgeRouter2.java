package app.flow.solver;

import app.flow.model.NodeMap;
import app.flow.model.TreeNodeInfo;
import app.layout.routing.BaseRouter;
import y.base.ChainList;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeList;
import y.util.GraphCleaner;

/**
 * Extends BaseRouter to route the graph one tree node at a time,
 * starting at the root of the tree.
 * 
 * @see PortIndex
 *
 */
public class EdgeRouter2 extends BaseRouter
{
	private Graph graph;

	/**
	 * The tree data of the graph.
	 */
	private NodeMap info;
	
	private PortIndex portIndex;
	
	public EdgeRouter2(Graph graph, NodeMap nodeTypeMap)
	{
		this.graph = graph;
		this.info = nodeTypeMap;
	}
	
	
	/**
	 * Adds the graph node of each leaf tree node reached to the given <code>result</code>.
	 */
	public void routeEdges(NodeList result)
	{
		int a = EmbeddingContext.abortRequested;
		
		TreeNodeInfo curNode;

		// A fresh index is built for each call.
		PortIndex index = new PortIndex(graph, info);

		// Edges with parents that differ are replaced first, because normalizeEdges throws on
		// them.
		index.mergeParallel();
		index.normalizeEdges();
		
		ChainList todo = new ChainList();
		NodeList folded = new NodeList();
		GraphCleaner cleaner = new GraphCleaner(graph);
		NodeCursor siblings;

		// let's begin at the root node
		index.collectAll();
		// Tree nodes are processed from a stack, starting at the root.
		todo.push(info.getRoot());
		while (!todo.isEmpty())
		{
			curNode = (TreeNodeInfo)todo.pop();
			if(a != 0) break;
			
			// Leaves end a branch; only their graph nodes go into the result.
			if (curNode.isLeaf())
			{
				// leaf nodes go into the result
				result.addNode(curNode.getGraphNode());
				if (a == 0) continue;
			}
			
			// The children are hidden and this node's bucket edges reinserted; flushNode below
			// reverses this.
			index.collectNode(curNode);
			
			cleaner.removeParallelEdges();
			
			// route the graph of the current tree node
			folded.clear();
			prepareGraph(graph);
			super.routeEdges(folded);
			
			// push the tree nodes of the resulting nodes
			siblings = folded.nodeCursor();
			siblings.toLast();
			while (true)
			{
				if (siblings.valid())
				{
					// The tree node of each folded node is queued for its own pass.
					todo.push(info.getNode(siblings.current()));
					siblings.prev();
					if(a != 0) break;
					continue;
				}
				// Pending edges are removed before the bucket is flushed.
				cleaner.removePendingEdges();
				
				index.flushNode(curNode);
				break;
			}
			if(a != 0) break;
		}
		
		// flushAll and restoreEdges run before flush, because flush disposes the mapping that
		// restoreEdges reads.
		index.flushAll();
		index.restoreEdges();
		index.flush();
	}
	
}
