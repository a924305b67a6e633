package app.flow.solver;

import app.flow.model.DataFactory;
import app.flow.model.Node;
import app.flow.model.NodeDataMap;
import app.flow.model.NodeHolder;
import app.flow.model.NodeMap;
import app.flow.model.NodeVisitor;
import app.flow.model.TreeNode;
import app.flow.model.TreeNodeInfo;
import app.flow.model.TreeTraversal;
import app.flow.model.TreeUtils;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;

/**
 * A node data map that provides easy access to edge collections.
 */
public class PortIndex implements DataFactory, NodeHolder
{
	protected Graph graph;
	protected NodeMap info;
	protected NodeDataMap nodeMap;

	private EdgeList edgeList;
	/**
	 * Maps each temporary edge to the hidden original edge it stands for.
	 */
	private EdgeMap mapping; 


	/**
	 * Creates new port index for the given graph and tree data.
	 */
	public PortIndex(Graph graph, NodeMap info)
	{
		this.graph = graph;
		this.info = info;

		this.nodeMap = this.info.newNodeDataMap();
		this.edgeList = new EdgeList();
		this.mapping = this.graph.createEdgeMap();
		populate();
	}


	/**
	 * Fills the node data map with buckets created by this factory. 
	 */
	public void populate() 
	{
		this.nodeMap.populate(this);
	}


	/**
	 * Hands the node data map back to the tree data and releases the edge mapping.
	 */
	public void flush() 
	{
		// This disposes the mapping, so mapEdge and restoreEdges must run before flush.
		this.info.setFactory(this.nodeMap);
		this.graph.disposeEdgeMap(this.mapping);
	}


	/**
	 * Satisfies DataFactory interface.
	 */
	public Object create()
	{
		// Each call yields a fresh, empty bucket.
		return new BucketList();
	}


	/**
	 * Returns the root of the node data map.
	 */
	public Node getRoot()
	{
		return nodeMap.getRoot();
	}


	/**
	 * Adds each edge to the bucket of the common parent of its end nodes'
	 * tree nodes.
	 * <p>
	 * Throws a RuntimeException if the tree nodes of an edge's end nodes
	 * have different parents.
	 */
	public void normalizeEdges()
	{
		int a = EmbeddingContext.abortRequested;
		
		// The buckets are refilled from this factory before edges are added.
		populate();

		EdgeCursor ec = this.graph.edgeCursor();
		for ( ; ec.valid(); ec.next()) 
		{
			Edge e = ec.current();
			TreeNodeInfo uInfo = this.info.getNode(e.source());
			TreeNodeInfo wInfo = this.info.getNode(e.target());
			// This requires mergeParallel to have run first.
			if(uInfo.getParent() != wInfo.getParent()) throw new RuntimeException("Replace edges by their representatives!");

			// The edge goes into the bucket of the parent both end nodes share.
			BucketList list = (BucketList)this.nodeMap.getData((TreeNode)uInfo.getParent());
			list.add(e);
			if(a != 0) break;
		}
		
	}


	/**
	 * Hides the bucket edges of the given node and restores the
	 * graph nodes of its children.
	 */
	public void flushNode(TreeNodeInfo nodeInfo)
	{
		BucketList list = (BucketList)this.nodeMap.getData(nodeInfo);
		list.applyTo(this.graph);
	}


	/**
	 * Hides the graph nodes of the given node's children and
	 * reinserts its bucket edges.
	 */
	public void collectNode(TreeNodeInfo nodeInfo)
	{
		BucketList list = (BucketList)this.nodeMap.getData(nodeInfo);
		list.transferTo(this.graph);
	}


	/**
	 * Applies the bucket of every non-leaf node of the node data map
	 * to the graph.
	 */
	public void collectAll()
	{
		// visit non-root nodes
		TreeTraversal.visitDepthFirstFromEdge(new CollectVisitor2(), this.nodeMap);
	}


	/**
	 * Transfers the bucket of every non-leaf node of the node data map
	 * to the graph.
	 */
	public void flushAll()
	{
		// visit non-root nodes
		TreeTraversal.visitDepthFirstFromEdge(new FlushVisitor(), this.nodeMap);
	}


	/**
	 * Replaces each edge whose end nodes' tree nodes have different
	 * parents by a temporary edge between the graph nodes of the
	 * sibling tree nodes found by TreeUtils, and hides the original edge.
	 */ 
	public void mergeParallel()
	{
		int a = EmbeddingContext.abortRequested;
		
		Edge e = null;

		TreeNodeInfo uInfo, wInfo, vInfo, xInfo;

		EdgeCursor ec = this.graph.edgeCursor();
		for ( ; ec.valid(); ec.next())
		{
			e = ec.current();
			uInfo = this.info.getNode(e.source());
			wInfo = this.info.getNode(e.target());

			if (TreeUtils.haveSameParent(uInfo, wInfo)) 
			{
				// no merging required
			} else 
			{
				// The temporary edge joins the sibling pair found by TreeUtils. The original edge
				// is hidden and recorded in the mapping so it can be restored and looked up.
				Node[] pair = TreeUtils.findSiblingPair(uInfo, wInfo);
				vInfo = (TreeNodeInfo)pair[0];
				xInfo = (TreeNodeInfo)pair[1];
				Edge n = this.graph.createEdge(vInfo.getGraphNode(), xInfo.getGraphNode());
				this.edgeList.add(n);
				this.mapping.put(n, e);
				this.graph.hideEdge(e);
			}
			if(a != 0) break;
		}		
	}


	/**
	 * Reinserts the hidden original edges and removes the temporary edges.
	 */
	public void restoreEdges()
	{
		int a = EmbeddingContext.abortRequested;
		
		EdgeCursor ec = this.edgeList.edges();
		for ( ; ec.valid(); ec.next())
		{
			Edge e = ec.current();
			// The original edge is looked up and reinserted before its temporary edge is removed.
			this.graph.restoreEdge((Edge)this.mapping.get(e));
			this.graph.removeEdge(e);
			if(a != 0) break;
		}
	}


	/**
	 * Returns the temporary edges created by mergeParallel.
	 */
	public EdgeList getEdges()
	{
		return this.edgeList;
	}


	/**
	 * Returns edge represented by passed temporary edge.
	 */
	public Edge mapEdge(Edge edge)
	{
		return (Edge)this.mapping.get(edge);
	}

	
	/**
	 * Applies the bucket of each visited non-leaf node.
	 */
	public class CollectVisitor2 implements NodeVisitor
	{
	
		public void visit(Node node)
		{
			// Leaves have no buckets to apply.
			if (node.isLeaf()) 
			{
				return;
			}
			((BucketList)node).applyTo(PortIndex.this.graph);
		}
	}
	
	
	/**
	 * Transfers the bucket of each visited non-leaf node.
	 */
	public class FlushVisitor implements NodeVisitor
	{
		
		public void visit(Node node)
		{
			// Leaves have no buckets to transfer.
			if (node.isLeaf()) 
			{
				return;
			}
			((BucketList)node).transferTo(PortIndex.this.graph);
		}
	}
}
