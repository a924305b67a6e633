package app.flow.solver;

import app.flow.model.Node;
import app.flow.model.NodeMap;
import app.flow.model.NodeVisitor;
import app.flow.model.TreeTraversal;
import app.graph.SpanningTrees;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;

/**
 * Traverses the tree of a graph in depth first search manner and
 * collects the edges that belong to spanning forests of the tree
 * nodes (primary edges) and all other edges (secondary edges).
 */
public class ChangeCollector 
{
	private PortIndex portIndex;
	private Graph graph;
	private NodeMap info;

	private EdgeList primaryEdges;
	private EdgeList secondaryEdges;


	/**
	 * Creates new change collector.
	 */
	public ChangeCollector(Graph graph, NodeMap info) 
	{
		this.graph = graph;
		this.info  = info;

		// The port index fills its buckets when it is built.
		this.portIndex = new PortIndex(this.graph, this.info);
		this.primaryEdges = new EdgeList();
		this.secondaryEdges = new EdgeList();
	}


	/**
	 * Resets this collector and cleans up temporary node data. 
	 */
	public void reset()
	{		
		portIndex.flush();
	}


	/**
	 * Returns the collected edges that need to be hidden.
	 */
	public EdgeList getSecondaryEdges() 
	{
		return secondaryEdges;
	}

	
	/**
	 * Returns the collected edges that need to be retained.
	 */
	public EdgeList getPrimaryEdges()
	{
		return primaryEdges;
	}
	

	/**
	 * Returns the collected edges that need to be hidden
	 * after contracting the passed graph according to the data
	 * held by the given node map.
	 * @param graph the graph to contract
	 * @param info the data for contraction
	 * @return the list of edges that need to be hidden
	 */
	public static EdgeList compute(Graph graph, NodeMap info)  
	{
		ChangeCollector collector = new ChangeCollector(graph, info);
		collector.collectChanges();
		// reset hands the node data back; it must follow collection.
		collector.reset();
		return collector.getSecondaryEdges();
	}
	

	/**
	 * Performs the collection.
	 */
	public void collectChanges() 
	{
		int a = EmbeddingContext.abortRequested;
		
		primaryEdges.clear();
		secondaryEdges.clear();
		// Every edge starts as secondary; primary edges are subtracted at the end.
		secondaryEdges.addAll(graph.edgeCursor());
		
		// initially collect and filter
		portIndex.mergeParallel();
		// normalizeEdges throws for edges whose end nodes have different parents, so mergeParallel
		// must first hide those behind temporary edges.
		portIndex.normalizeEdges();
		
		
		// collect the spanning forest edges as primary edges
		visitPorts();
		
		// replace merged edges by the edges they represent
		EdgeCursor ec = primaryEdges.edges();
		ec.toFirst();
		for ( ; ec.valid(); ec.advance())
		{
			Edge primEdge = ec.current();
			// Edges with no mapping are not temporary and stay as they are. A temporary edge is
			// replaced by the original edge it stands for.
			Edge tmpEdge = portIndex.mapEdge(primEdge);
			if(a != 0) break;
			if (tmpEdge != null) 
			{	
				primaryEdges.appendEdge(tmpEdge);
				primaryEdges.remove(primEdge);
			}
			if(a != 0) break;
		}
		
		// remove primary edges from secondary list
		secondaryEdges.removeAll(primaryEdges);
		
		// cleanup
		portIndex.restoreEdges();
	}
	
	
	/**
	 * Visits the buckets of all tree nodes via CollectVisitor.
	 */
	private void visitPorts()
	{
		// collectAll and flushAll bracket the traversal, putting every bucket in its hidden state
		// and back.
		portIndex.collectAll();
		
		// only edges from forest are necessary
		TreeTraversal.visitDepthFirstFromEdge(new CollectVisitor(),  this.portIndex);
		
		portIndex.flushAll();
	}
	

	/**
	 * Collects the spanning forest edges of each inner tree node.
	 */
	private class CollectVisitor implements NodeVisitor
	{
		BucketList bucket;
		EdgeList forest;

		public void visit(Node node)
		{
			bucket = (BucketList)node;
			// Leaves carry no bucket edges.
			if (bucket.isLeaf())
			{
				return;
			}
			// With the children hidden and only this bucket's edges present, the spanning forest
			// covers this node alone. applyTo undoes this afterwards.
			bucket.transferTo(graph);
			forest = SpanningTrees.spanningForestEdges(graph);

			primaryEdges.addAll(forest.edges()); 
			bucket.applyTo(graph);
		}
	}	
}
