package app.flow.solver;

import app.flow.model.NodeMap;
import app.flow.model.TreeNodeInfo;
import app.flow.model.TreeTraversal;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;

/**
 * Reorders the inner and outer faces of the graph nodes that belong
 * to the tree held by the given context.
 */
public class NodeBundler
{
	private EmbeddingContext context;
	private Graph graph;
	private NodeMap info;
	
	public NodeBundler(EmbeddingContext context) 
	{
		this.context = context;
		this.graph = this.context.getGraph();
		this.info = this.context.getNodeTypes();
	}

	
	/**
	 * Executes the bundling procedure for a given embedding context.
	 * @see #process()
	 */
	public static void run(EmbeddingContext context) 
	{
		NodeBundler nodeBundler = new NodeBundler(context);
		nodeBundler.process();
	}

	
	/**
	 * Performs the bundling mechanism by passing over the given
	 * tree represented by the embedding context in a post-order
	 * fashion.
	 */
	public void process()
	{
		// Edges are classified before the traversal reads any faces.
		context.classifyAllEdges();
		
		// Post-order handles children before their parents.
		TreeTraversal.visitPostOrderFromEdge(new BundleVisitor(), info);
	}
	
	
	/**
	 * Rebuilds the inner face of v from its first edge and the
	 * edges leaving v, following the face order.
	 */
	public void rerouteEdges(Node v)
	{
		int a = EmbeddingContext.abortRequested; // 0 = false, other values = true
		
		EdgeList face = context.getInnerFace(v);
		EdgeList newFace = new EdgeList();

		// head() needs a non-empty inner face; the visitor only calls this when the inner face is
		// non-empty.
		Edge b = (Edge)face.head();
		Edge e = context.resolveFaceEdge(b);
		newFace.addEdge(b);
		// The walk goes round the face until it is back at b. Edges entering v are swapped for
		// their opposite, so only edges leaving v are kept.
		while (b != e)
		{
			if (e.target() == v)
			{
				e = context.getOppositeEdge(e);
				if (a == 0) continue;
			}
			if (e.source() == v) newFace.addEdge(e);
			e = context.resolveFaceEdge(e);
			if(a != 0) break;
		}
		context.setInnerFace(v, newFace);	
	}

	
	/**
	 * Moves the partner edges of the inner face edges of v, directed
	 * away from v, to the front of v's outer face.
	 */
	public void absorbEdges(Node v)
	{
		int a = EmbeddingContext.abortRequested;
		
		EdgeList face = context.getInnerFace(v);
		EdgeList outerFace = context.getOuterFace(v);
		EdgeList newFace = new EdgeList();
		Edge b, b2;

		for (EdgeCursor ec = face.edges(); ec.valid(); ec.next())
		{
			b = ec.current();
			b2 = context.getOtherEdge(b);
			if(a != 0) return;
			// A partner pointing at v is turned round, so the outer face only receives edges
			// leaving v.
			if(v == b2.target()) b2 = context.getOppositeEdge(b2);
			newFace.addEdge(b2);
			outerFace.remove(b2);
			if(a != 0) break;
		}
		// The remaining outer edges keep their order behind the moved ones.
		newFace.addAll(outerFace);
		context.setOuterFace(v, newFace);
	}


	/**
	 * Reorders the faces of the graph node of each visited tree node.
	 */
	private class BundleVisitor implements app.flow.model.NodeVisitor
	{
		public void visit(app.flow.model.Node n)
		{
			TreeNodeInfo ni = (TreeNodeInfo)n;
			Node gNode = ni.getGraphNode();

			// The root has no faces to reorder.
			if (ni.isRoot())
			{
				return;
			}

			EdgeList primary = context.getInnerFace(gNode);

			// Leaves, and nodes with an empty inner face, only get their edges sorted.
			if (!ni.isLeaf() && primary.size() != 0)
			{
				rerouteEdges(gNode);
				absorbEdges(gNode);  
				context.sortEdges(gNode);
				return;
			}
			
			context.sortEdges(gNode);
		} 
	}
}
