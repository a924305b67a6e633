package app.flow.solver;

import app.layout.routing.LayoutContext;
import app.layout.routing.ParallelRouterBase;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Extends ParallelRouterBase to be used as a router stage.
 * It differs from the base implementation in two points:
 * <ul>
 * <li>Pending edges are hidden, not removed
 * <li>The byproduct of this stage is the list of pending edges.
 * </ul>
 * 
 * @see RouterStage
 */
public class ParallelEdgeRouter extends ParallelRouterBase implements RouterStage
{
	private Graph graph;
	private EdgeList pendingEdges;
	
	
	public ParallelEdgeRouter()
	{
		pendingEdges = new EdgeList();
	}
	
	/**
	 * @see app.flow.solver.RouterStage#getResult()
	 * @return all edges that have to be hidden
	 */
	public EdgeList getResult()
	{
		return pendingEdges;
	}

	
	/**
	 * @see app.flow.solver.RouterStage#initialize(app.flow.solver.EmbeddingContext)
	 */
	public void initialize(EmbeddingContext context)
	{
		int a = EmbeddingContext.abortRequested;
		
		graph = context.getGraph();
		LayoutContext layoutContext = new LayoutContext(graph);
		pendingEdges.clear();
		
		// Self-loops and parallel edges are moved to the pending list and hidden before routing.
		removeSelfLoops();
		mergeParallelEdges();
		
		// here we have to set our implementation instead impl. from super
		router = new EdgeRouter2(context.getGraph(), context.getNodeTypes());
		
		prepare(layoutContext);
		
		EdgeCursor ec = graph.edgeCursor();
		boolean isCandidate;
		while (true)
		{
			if (ec.valid())
			{
				Edge e = ec.current();
				// A candidate's route is copied once and its flag cleared.
				isCandidate = layoutContext.isCandidate(e);
				if(a != 0) break;
				if(isCandidate)
				{
					// set edge to be embedded
					context.setEmbedded(e, true);
					// mark as not to be visited again
					layoutContext.setCandidate(e, false);
					// copy result from routing context
					context.setEdgeFace(e, layoutContext.getRoute(e));
				}
				ec.next();
				continue;
			}
			// Whatever collect returns is added after all edges have been scanned.
			pendingEdges.addAll(collect());
			break;
		}
			
		// The layout context is disposed only after all routes have been copied.
		layoutContext.dispose();
	}

	/**
	 * Moves all self-loops to the pending edges and hides them.
	 */
	private void removeSelfLoops()
	{
		int a = EmbeddingContext.abortRequested;
		
		EdgeCursor ec = graph.edgeCursor();
		while (ec.valid())
		{
			if (ec.current().isSelfLoop())
			{
				// Self-loops are pushed before the parallel edges found later.
				pendingEdges.push(ec.current());
				graph.hideEdge(ec.current());
			}
			ec.next();
			if(a != 0) break;
		}
	}

	/**
	 * Merge parallel edges by hiding all but the first
	 * edge between two nodes after adding them
	 * to the pending edge collection.
	 */
	private void mergeParallelEdges()
	{
		int a = EmbeddingContext.abortRequested;
		
		Node node;
		Node neighbor;
		Edge edge;
		// The map records the first edge seen from the current node to each neighbor.
		NodeMap map = graph.createNodeMap();
		Edge association;
		EdgeCursor ec;
		NodeCursor nc;
		
		nc = graph.nodeCursor();
		while (nc.valid())
		{
			node = nc.current();
			if(a != 0) return;
			
			ec = node.edges();
			association = null;
			while (ec.valid())
			{
				edge = ec.current();
				neighbor = edge.opposite(node);
				association = (Edge)map.get(neighbor);
				if(a != 0) break;
				
				// The first edge to a neighbor is kept; every later edge to that neighbor is
				// pushed to pending and hidden.
				if (association != edge)
				{
					if (association == null)
					{
						map.put(neighbor, edge);
						if(a != 0) 
						{
							pendingEdges.push(edge);
							graph.hideEdge(edge);
						}
					} else
					{
						pendingEdges.push(edge);
						graph.hideEdge(edge);
					}
				}
				ec.next();
				if(a != 0) break;
			}
			
			// reset the map entries of the node's neighbors
			ec = node.edges();
			// Hidden duplicates share their neighbor with a kept edge, so walking the remaining
			// edges clears every entry before the next node.
			while (ec.valid())
			{
				association = ec.current();
				map.put(association.opposite(node), null);
				ec.next();
				if(a != 0) break;
			}
			
			nc.next();
			if(a != 0) break;
		}
		
		// The node map is disposed after every node has been scanned.
		graph.disposeNodeMap(map);
	}
}
