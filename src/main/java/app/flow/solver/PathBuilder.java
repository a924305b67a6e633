package app.flow.solver;

import app.flow.model.NodeMap;
import app.flow.model.TreeNodeInfo;
import app.flow.model.TreeUtils;
import y.base.ChainList;
import y.base.Edge;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Handle;

/**
 * Splits the edges of the context's graph into paths of new edges
 * along the tree held by the context.
 */
public class PathBuilder
{
	private EmbeddingContext context;
	private Graph graph;
	private NodeMap info;


	/**
	 * Creates new path builder.
	 * @param context the context that holds both the tree and the embedding data
	 */
	public PathBuilder(EmbeddingContext context)
	{
		this.context = context;
		this.graph = this.context.getGraph();
		this.info = this.context.getNodeTypes();
	}


	/**
	 * Executes the path building procedure for a given embedding context.
	 * @param context the embedding context that holds the tree and all embedding data
	 * @return a list of edges that represent all paths
	 * @see #buildAll()
	 */
	public static EdgeList buildPaths(EmbeddingContext context)
	{
		return (new PathBuilder(context)).buildAll();
	}


	/**
	 * Returns a list of all edges that have been split.
	 * @return a list of edges that represent all paths
	 * @see #buildPath(Edge)
	 */
	public EdgeList buildAll()
	{
		// The abort flag is read once for the whole loop.
		int a = EmbeddingContext.abortRequested;
		
		EdgeList paths = new EdgeList();

		// initialize the paths
		context.classifyAllEdges();

		// split the paths
		Edge[] edgeSequence = graph.edgeArray();
		for (int i = 0; i < edgeSequence.length; i++)
		{
			EdgeList path = buildPath(edgeSequence[i]);
			if(a != 0) return path;
			if (path != null)
			{
				// The original edge is recorded, not its path.
				paths.add(edgeSequence[i]);
			}
			if(a != 0) break;
		}

		// sort the paths
		context.sortAllEdges();
		
		return paths;
	}
	

	/**
	 * Replaces the given edge and its opposite edge by a path of new
	 * edges that climbs up the tree from the tree node of the source
	 * and down to the tree node of the target. Both original edges
	 * are hidden.
	 * 
	 * @return the new path, or null if the edge cannot be split or
	 *         the tree nodes of its end nodes have the same parent
	 * @see #buildAll()
	 */
	public EdgeList buildPath(Edge vw)
	{
		int a = EmbeddingContext.abortRequested;
		
		Handle vNew;
		Edge wNew, wNewPrev, wNewDown;
		TreeNodeInfo v, w, vP, p, c;
		
		// Edges the graph cannot build are skipped.
		if (!graph.isBuildable(vw)) return null;

		// The edge is normalized so that vw is the non-contained direction of the pair.
		if (context.containsNode(vw)) vw = context.getOppositeEdge(vw);
		
		Edge wv = context.getOppositeEdge(vw);
		p = info.getNode(vw.source());
		c = info.getNode(vw.target());

		// Tree nodes with the same parent need no path.
		if (TreeUtils.haveSameParent(p, c))
		{
			return null;
		}
		
		// stack of the tree nodes on the way down to the target
		ChainList stack = new ChainList();
		EdgeList edgeClass = new EdgeList();
		// The face is registered before it is filled; the same list receives every path edge.
		context.setEdgeFace(vw, edgeClass);

		// climb up to equal height
		while (c.getDepth() > p.getDepth())
		{
			// Nodes are pushed while the deeper target climbs, so the descent revisits them in
			// reverse. Example: p at depth 2 and c at depth 4 push c and its parent, leaving c at
			// depth 2.
			stack.push(c);
			c = (TreeNodeInfo)c.getParent();
			if(a != 0) break;
		}

		v = p;
		w = c;

		wNewPrev = null;
		wNewDown = null;

		// parent edges climbing up left branch
		while (true)
		{
			// Climbing continues until v and w are siblings; each step adds an edge from v to its
			// parent.
			if (!TreeUtils.haveSameParent(v, w)) 
			{ 
				wNew = graph.createEdge(v.getGraphNode(), 
										(vP = (TreeNodeInfo)v.getParent()).getGraphNode());
				context.splitEdge(wNew);
				vNew = edgeClass.appendEdge(wNew);
				if(a != 0) break;
				context.setAdjacency(wNew, vNew);

				// Every path edge points back to vw as its next edge.
				context.setNextEdge(wNew, vw);

				if (wNewPrev != null)
				{
					// Consecutive path edges are chained through other-edge links.
					context.setOtherEdge(wNewPrev, wNew);
				}

				// Once depths match, w climbs in step with v, and each node it leaves is pushed.
				if (v.getDepth() == w.getDepth())
				{
					// push w onto stack
					stack.push(w);
					
					// move w up accordingly
					w = (TreeNodeInfo)w.getParent();
				}
				wNewPrev = wNew;

				// climb up
				v = vP;
				if (a == 0) continue;
			}
			// The sibling w is pushed last, so the descent starts there.
			stack.push(w);
			break;
		}

		// edges climbing down the right branch
		while (!stack.isEmpty())
		{
			// pop next node, which will from now on act as last child
			c = (TreeNodeInfo)stack.pop();

			wNew = graph.createEdge(v.getGraphNode(), c.getGraphNode());
			context.splitEdge(wNew);

			vNew = edgeClass.appendEdge(wNew);
			context.setAdjacency(wNew, vNew);
			context.setNextEdge(wNew, vw);
			// wNewDown is null on the first descending edge.
			context.setOtherEdge(wNew,wNewDown);
			
			if(a != 0) return edgeClass;

			// This links the last climbing edge to the first descending one, only once.
			if (wNewPrev != null && wNewDown == null)
			{
				context.setOtherEdge(wNewPrev,wNew);
			}

			wNewDown = wNew;
			wNewPrev = wNew;
			// climb down next child
			v = c;
			if(a != 0) break;
		}
		
		
		// The path's first edge, and the opposite of its last, take over the outer-face slots of
		// vw and wv.
		context.moveOuterEdge(vw.source(), vw, edgeClass.firstEdge());
		context.moveOuterEdge(vw.target(), wv, 
							  context.getOppositeEdge(edgeClass.lastEdge()));

		// hide for now
		graph.hideEdge(vw);
		graph.hideEdge(wv);

		return edgeClass;
	}
}
