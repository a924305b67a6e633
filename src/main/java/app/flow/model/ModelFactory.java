/*
 * Creates edge and node objects bound to this factory, and holds the tree node handed out as the
 * root. The no-argument constructor leaves the network null, so getRoot returns null until
 * setNetwork is called.
 */
package app.flow.model;

public class ModelFactory implements PlacementStep
	{
		protected TreeNode network;
		
		public ModelFactory()
			{
				;
			}
			
		public ModelFactory(TreeNode network)
			{
				this.network = network;
			}
			
		public TreeElement getRoot()
			{
				return this.network;
			}
			
		public void setNetwork(TreeNode network)
			{
				this.network = network;
			}
			
		public void release(TreeNode n)
			{
				// Detaches the node from its parent.
				n.removeFromParent();
			}
			
		public NodeDataMap createEdge()
			{
				return new NodeDataMap(this);
			}
			
		public NodeDataMap createEdgeWith(DataFactory factory)
			{
				NodeDataMap e = new NodeDataMap(this);
				// Unlike createNodeWith, which passes the factory to setDataFactory, the edge is
				// populated from the factory at once.
				e.populate(factory);
				return e;
			}
			
		public DataNodeMap createNode()
			{
				return new DataNodeMap(this);
			}
			
		public DataNodeMap createNamedNode(String name)
			{
				DataNodeMap e = new DataNodeMap(this);
				e.setDataClass(name);
				return e;
			}
			
			
		public DataNodeMap createNodeWith(DataFactory factory)
			{
				DataNodeMap n = new DataNodeMap(this);
				n.setDataFactory(factory);
				return n;
			}
			
		public void removeEdge(NodeDataMap e)
			{
				e.clear();
			}
	
	}

// end of file
