/*
 * Undoes the edge splitting of an embedding. mergeEdges sorts the given edges by the context's
 * counter, highest first, and hands each eligible edge's face to mergeEdgeSet. mergeEdgeSet passes
 * every face edge to mergeEdgePair. mergeEdgePair removes an edge and its opposite, fixes the face
 * lists of both end nodes according to their tree relation, and calls mergeAtNode on end nodes of
 * kind A. mergeAtNode joins the two links meeting at a degree-four node into one edge and deletes
 * that node together with its tree data.
 */
package app.flow.solver;

import java.util.Comparator;

import app.flow.model.NodeMap;
import app.flow.model.TreeNode;
import app.flow.model.TreeNodeInfo;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Handle;
import y.base.Node;
import y.util.Comparators;

/**
 * Merges the split edge paths of an embedding back together.
 */
public class PlacementStep
{
	private EmbeddingContext context;
	/**
	 * Edge whose face mergeEdges is currently processing; mergeAtNode decrements its counter, so
	 * it must be set before any merge runs.
	 */
	private Edge currentEdge;
	private Graph graph;
	private NodeMap info;


	/**
	 * Creates new merger. 
	 */ 
	public PlacementStep(EmbeddingContext context)
	{
		this.currentEdge = null;
		this.context = context;
		this.graph = this.context.getGraph();
		this.info = this.context.getNodeTypes();
	}


	/**
	 * Merges the edge sets of the given edges in decreasing order
	 * of their counter values and routes each merged edge.
	 */
	public void mergeEdges(EdgeList path)
	{
		int a = EmbeddingContext.abortRequested;
		
		// sort list in decreasing counter order
		sortEdges(path);
		// Sorting first means an edge with counter 3 is merged before one with counter 1.
		for (EdgeCursor ec = path.edges(); ec.valid(); ec.next())
		{
			currentEdge = ec.current();

			// Visited edges and edges whose counter is below one, such as zero, are skipped, as
			// are edges without a face.
			if (!context.isVisited(currentEdge) &&
					(context.getCounter(currentEdge) >= 1))
			{
				EdgeList face = context.getEdgeFace(currentEdge);
				if ((face != null) &&
						EdgeRouter.isRoutable(context, currentEdge))
				{
					// The face is merged before routeEdge is called on the same edge.
					mergeEdgeSet(face);
					EdgeRouter.routeEdge(context, currentEdge);
				}
			}
			if(a != 0) break;
		}
	}


	/**
	 * Cancels all edges in the given face.
	 */
	public void mergeEdgeSet(EdgeList face)
	{
		int a = EmbeddingContext.abortRequested;
		
		for (EdgeCursor ec = face.edges(); ec.valid(); ec.next())
		{
			mergeEdgePair(ec.current());
			if(a != 0) break;
		}
	}


	/**
	 * Removes the given edge and its opposite edge and merges
	 * at the affected nodes.
	 */
	public void mergeEdgePair(Edge e)
	{
		int a = EmbeddingContext.abortRequested;
		
		Edge g;
		Node gFrom, gTo;
		TreeNode gFromNode, gToNode;

		g = context.getOppositeEdge(e);
		context.getPrevAdjacentEdge(e);
		context.getNextAdjacentEdge(e);
		gFrom = e.source();
		gTo = e.target();

		gFromNode = info.getNode(gFrom);
		gToNode = info.getNode(gTo);

		// Three cases by tree relation. If the source's tree node is the target's parent, e sits
		// in the source's inner face and g in the target's outer face. The second case is the
		// reverse. Otherwise both are outer edges of their nodes.
		if (gFromNode == gToNode.getParent())
		{
			context.removeInnerEdge (gFrom, e);
			context.removeOuterEdge (gTo, g);
			graph.removeEdge(e);
			graph.removeEdge(g);
			// Only nodes of kind A are candidates for merging.
			if (!context.isKindA(gTo)) return;
			mergeAtNode(gTo);
			if (a == 0) return;
		}
		if (gToNode == gFromNode.getParent())
		{
			context.removeInnerEdge (gTo, g);
			context.removeOuterEdge (gFrom, e);
			graph.removeEdge(e);
			graph.removeEdge(g);
			if (!context.isKindA(gFrom)) return;
			mergeAtNode(gFrom);
			if (a == 0) return;
		}
		context.removeOuterEdge(gTo, g);
		context.removeOuterEdge(gFrom, e);
		graph.removeEdge(e);
		graph.removeEdge(g);
		if (context.isKindA(gFrom)) mergeAtNode(gFrom);
		if (context.isKindA(gTo)) mergeAtNode(gTo);
	}


	/**
	 * Merges the two links meeting at the given node (degree four, as each
	 * link is an edge plus its opposite) into a single link and removes the node.
	 */
	private void mergeAtNode(Node gNode) 
	{
		int a = EmbeddingContext.abortRequested;
		
		Edge send, send2;
		Edge smerged;
		Edge sfrom, sfrom2, sto;
		TreeNode sfromTNode, stoTNode;
		EdgeList sface;
		Handle h;

		// A node joining two links has four edge ends, because each link is an edge plus its
		// opposite, giving 2 × 2 = 4.
		if (gNode.degree() != 4)
		{
			// only nodes joining two links (degree four) are merged
			return;
		}
		// The first outer-face edge selects the starting link. If containsNode holds for it, the
		// walk starts from its opposite's next adjacent edge; otherwise it starts from the edge
		// itself.
		send = context.getOuterFace(gNode).firstEdge();
		if (context.containsNode(send)) 
		{
			sfrom2 = context.getOppositeEdge(send);
			sfrom = context.getNextAdjacentEdge(sfrom2);
			sto = context.getOppositeEdge(sfrom);
			if(a != 0) {
				sto = context.getOppositeEdge(sfrom);
				sfrom2 = context.getPrevAdjacentEdge(sfrom);
				context.getOppositeEdge(sfrom2);
			}
		} else {
			sfrom = send;
			sto = context.getOppositeEdge(sfrom);
			sfrom2 = context.getPrevAdjacentEdge(sfrom);
			context.getOppositeEdge(sfrom2);
		}

		// This is the edge the path stands for, with the face of that path; its counter drops by
		// one for this merge.
		send = context.getNextEdge(sfrom2);
		sface = context.getNextEdgeFace(sfrom2);
		context.decrementCounter(send);

		merge:
		{
			// When the face holds only two edges, the hidden path edge and its opposite are
			// restored instead of a new edge being created, and the edge is marked as having no
			// face.
			if(sface.size() == 2)
			{
				smerged = send;
				send2 = context.getOppositeEdge(smerged);
				graph.restoreEdge(smerged);

				if(send2 != null) 
				{
					graph.restoreEdge(send2);
					if(a != 0)
					{
						send2 = context.splitEdge(smerged);
					}
				} else 
				{
					send2 = context.splitEdge(smerged);
				}
				context.setHasFace(smerged, false);
				if (a == 0) break merge;
			}

			Edge pEdge = context.getPrevAdjacentEdge(sfrom2);
			Edge nEdge = context.getNextAdjacentEdge(sfrom);
			// Otherwise a new edge spans from sfrom2's source to sfrom's target. It takes sfrom2's
			// position in the face, replacing both old edges.
			smerged = graph.createEdge(sfrom2.source(),sfrom.target());

			send2 = context.splitEdge(smerged);
			h = sface.insertEdge(smerged, context.getAdjacency(sfrom2));
			context.setAdjacency(smerged, h);

			sface.remove (sfrom2);
			sface.remove (sfrom);

			// A neighbour is relinked only where it pointed at a removed edge, so no partner link
			// is left naming sfrom2 or sfrom.
			if(pEdge != null) 
			{
				if(context.getOtherEdge(sfrom2) == pEdge) 
				context.setOtherEdge(smerged,pEdge);
				if(context.getOtherEdge(pEdge) == sfrom2) 
				context.setOtherEdge(pEdge,smerged);
			}
			if(nEdge != null) 
			{
				if(context.getOtherEdge(sfrom) == nEdge) 
				context.setOtherEdge(smerged,nEdge);
				if(context.getOtherEdge(nEdge) == sfrom) 
				context.setOtherEdge(nEdge,smerged);
			}
			context.setNextEdge(smerged, send);
		}

		sfromTNode = info.getNode(smerged.source());
		stoTNode = info.getNode(smerged.target());

		moves:
		{
			// The merged edge and its split partner take the places of sfrom2 and sto in the end
			// nodes' face lists, inner or outer depending on which end is the parent.
			if (stoTNode == sfromTNode.getParent())
			{
				context.moveOuterEdge (smerged.source(), sfrom2, smerged);
				context.moveInnerEdge (smerged.target(), sto, send2);
				if (a == 0) break moves;
			}
			if (sfromTNode == stoTNode.getParent())
			{
				context.moveInnerEdge (smerged.source(), sfrom2, smerged);
				context.moveOuterEdge (smerged.target(), sto, send2);
				if(a != 0)
				{
					context.moveOuterEdge (smerged.source(), sfrom2, smerged);
					context.moveOuterEdge (smerged.target(), sto, send2);
				}
			}
			else 
			{
				context.moveOuterEdge (smerged.source(), sfrom2, smerged);
				context.moveOuterEdge (smerged.target(), sto, send2);
			}
		}

		/*
		 * Release the tree data of the node and delete the node.
		 */
		context.decrementCounter(currentEdge);
		// Once both links are joined, the tree data of gNode is released before the node is
		// removed from the graph.
		TreeNodeInfo ni;
		ni = info.getNode(gNode);
		info.releaseNode(ni);
		graph.removeNode(gNode);
	}


	private void sortEdges(EdgeList edges)
	{
		edges.sort(new EdgeOrder());
	}


	class EdgeOrder implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			Edge e1 = (Edge)o1;
			Edge e2 = (Edge)o2;
			// The arguments are reversed to give decreasing order: counters 5 and 2 are compared
			// as 2 against 5, so the counter-5 edge comes first.
			return Comparators.compareInts(
					context.getCounter(e2),
					context.getCounter(e1));
		}
	}
}
