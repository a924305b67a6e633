package app.flow.solver;

import java.util.HashMap;
import java.util.Map;

import app.flow.model.TreeModel;
import app.layout.routing.Chain;
import app.layout.routing.NodeConstraint;
import y.util.GraphFactory;

/**
 * Maintains an auxiliary graph with one node per constraint of the embedding,
 * together with the mappings between its elements and those of the original graph.
 */
 
public class FlowBase
	{
		protected EmbeddingContext context;

		protected y.base.Graph capacityMap; // original network
		protected y.base.Graph auxGraph; // auxiliary network
		protected TreeModel costModel;

		private y.base.EdgeMap auxToOriginal; // map from aux edges to original edges
		private y.base.EdgeMap originalToAux; // map from original to aux edges
		private Map nodeMap; // map from NodeConstraint to Node in aux Graph
		private y.base.NodeMap reverseNodeMap; // map from aux Node to NodeConstraint

		/**
		 * Creates a new instance on the specified embedding
		 */

		public FlowBase(EmbeddingContext context)
			{
				this.context = context;

				this.capacityMap = this.context.getGraph();
				this.costModel = this.context.getNodeTypes();
				this.auxGraph = new y.base.Graph();
				this.auxToOriginal = this.auxGraph.createEdgeMap();
				this.originalToAux = this.capacityMap.createEdgeMap();
				this.nodeMap = new HashMap<>();
				this.reverseNodeMap = this.auxGraph.createNodeMap();
			}

		/**
		 * Resets the auxiliary graph and frees temporary resources
		 */

		public void reset()
			{
				// The maps created in the constructor are disposed here and never recreated, so
				// reset ends the use of this instance.
				this.auxGraph.disposeMap(this.auxToOriginal);
				this.capacityMap.disposeMap(this.originalToAux);
				this.nodeMap.clear();
				this.auxGraph.disposeMap(this.reverseNodeMap);
				this.auxGraph.clear();
			}

		/**
		 * Converts the specified auxiliary edge to the corresponding edge in the original graph
		 */

		public y.base.Edge toOriginalEdge(y.base.Edge e)
			{
				// getKind relies on it being null for helper edges never passed to mapEdge.
				return (y.base.Edge) this.auxToOriginal.get(e);
			}

		/**
		 * Converts the specified original edge to the corresponding edge in the auxiliary graph
		 */

		public y.base.Edge toAuxEdge(y.base.Edge e)
			{
				return (y.base.Edge) this.originalToAux.get(e);
			}

		/**
		 * Returns the node of the auxiliary graph representing the given NodeConstraint
		 * in the original graph
		 */

		public y.base.Node auxNodeOf(NodeConstraint c)
			{
				return (y.base.Node) this.nodeMap.get(c);
			}

		/**
		 * Returns the NodeConstraint corresponding to the given node from the auxiliary graph
		 */

		public NodeConstraint constraintOf(y.base.Node n)
			{
				return (NodeConstraint) this.reverseNodeMap.get(n);
			}

		/**
		 * Keeps both directions in step; always map through here rather than writing to one map.
		 */
		protected void mapEdge(y.base.Edge from, y.base.Edge to)
			{
				this.auxToOriginal.put(to, from);
				this.originalToAux.put(from, to);
			}

		protected void mapNode(NodeConstraint from, y.base.Node to)
			{
				this.nodeMap.put(from, to);
				this.reverseNodeMap.put(to, from);
			}

		/**
		 * Builds up the auxiliary graph. Throws the previous instance away if one
		 * has been created.
		 */

		public void buildAuxGraph()
			{
				// reset the graph!
				this.auxGraph.clear();
				this.nodeMap.clear();

				// ensure that the node resolver is active
				this.context.registerResolver();

				// Create the representative nodes
				NodeConstraint c;

				// All representative nodes are created in a first pass, so the second pass finds a
				// target node whatever order the cursor yields.
				for (Chain ec = this.context.getFaceCursor();
						ec.valid(); ec.next())
					{
						c = ec.current();
						this.mapNode(c, this.auxGraph.createNode());
					}

				// Create the representative edges
				for (Chain ec = this.context.getFaceCursor();
						ec.valid(); ec.next())
					{
						c = ec.current();
						y.base.Edge e, rev;
						y.base.Node source = this.auxNodeOf(c);
						y.base.Node target;

						for (y.base.EdgeCursor ec2 = c.edges();
								ec2.valid(); ec2.next())
							{
								e = ec2.current();
								// The target is the constraint owning the opposite edge. Each
								// constraint edge yields its own aux edge, so an opposite pair
								// becomes two aux edges in opposite directions.
								rev = this.context.getOppositeEdge(e);
								target = this.auxNodeOf(this.context.getEmbeddingNode(rev));

								// map this edge
								this.mapEdge(e, this.auxGraph.createEdge(source, target));
							}
					}

			}

	}

// end of file
