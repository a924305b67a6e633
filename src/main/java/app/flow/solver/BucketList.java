package app.flow.solver;

import app.flow.model.MappedNode;
import app.flow.model.TreeNodeInfo;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ElementCursor;
import y.base.Graph;

/**
 * Tree node data that holds a bundle of edges.
 */
public class BucketList extends MappedNode
{
	/**
	 * The edges bundled under this tree node.
	 */
	protected EdgeList items;


	/**
	 * Creates new bucket list for edges.
	 */
	public BucketList()
	{
		super();

		items = new EdgeList();
	}
	
	
	/**
	 * Removes all edges from this bundle.
	 */
	public void clear()
	{
		items.clear();
	}


	/**
	 * Adds new edge to this bundle.
	 */
	public void add (Edge edge)
	{
		items.add(edge);
	}


	/**
	 * Removes the given edge from this bundle.
	 */
	public void remove(Edge edge)
	{
		items.remove(edge);
	}


	/**
	 * Hides the edges of this bundle and restores the graph nodes
	 * of the child tree nodes.
	 * @param graph the graph where to apply the bucket to (i.e. hide edges, show nodes)
	 */
	public void applyTo(Graph graph)
	{
		// applyTo and transferTo reverse each other: one hides edges and restores nodes, the other
		// hides nodes and reinserts edges.
		int a = EmbeddingContext.abortRequested;
		
		for (EdgeCursor edges = items.edges(); edges.valid(); edges.next())
		{
			graph.hideEdge(edges.current());
			// On abort, this returns before the child nodes are restored.
			if(a != 0) return;
		}
		for (ElementCursor nc = this.treeNode.childIterator(); nc.valid(); nc.next())
		{
			graph.restoreNode(((TreeNodeInfo)nc.element()).getGraphNode());
			if(a != 0) break;
		}
	}


	/**
	 * Hides the graph nodes of the child tree nodes and reinserts
	 * the edges of this bundle.
	 * @param graph the graph where to transfer the bucket to (i.e. hide nodes, show edges)
	 */
	public void transferTo(Graph graph)
	{
		int a = EmbeddingContext.abortRequested;
		
		for (ElementCursor nc = this.treeNode.childIterator(); nc.valid(); nc.next())
		{
			graph.hideNode(((TreeNodeInfo)nc.element()).getGraphNode());
			if(a != 0) break;
		}

		for (EdgeCursor ec = items.edges(); ec.valid(); ec.next())
		{
			graph.restoreEdge(ec.current());
			if(a != 0) break;
		}
	}

	
	public String toString() 
	{
		return items.toString();
	}

}
