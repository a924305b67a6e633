package app.flow.solver;

import app.flow.model.TreeElement;
import app.flow.model.TreeNodeInfo;
import app.flow.model.TreeUtils;
import app.layout.routing.NodeConstraint;
import y.algo.FlowSupport;
import y.base.EdgeCursor;

/**
 * Overlays the network with an auxiliary model that is used for retrieving the following constructs
 * <ul><li> Shortest weighted path
 * <li> Amount of weighted flow - restricted
 * </ul>
 */

public class CostCalculator extends FlowBase
	{
		/**
		 * Source and sink are extra aux nodes; the helper edges attached to them for one query are
		 * kept in pendingEdges and removed before the next query.
		 */
		private y.base.Node source; // source node
		private y.base.Node sink; // sink node
		private y.base.EdgeMap edgeInfos; // edge lines
		private y.base.EdgeList pendingEdges; // edges that need to be removed for the next relaxation phase

		/**
		 * Initializes a cost calculator on the specified embedding
		 */

		public CostCalculator(EmbeddingContext context)
			{
				super(context);
				this.edgeInfos = this.auxGraph.createEdgeMap();
				this.buildAuxGraph();

				// Created after buildAuxGraph, because that method clears the aux graph and would
				// remove them.
				this.source = this.auxGraph.createNode();
				this.sink = this.auxGraph.createNode();

				this.pendingEdges = new y.base.EdgeList();
			}

		/**
		 * Resets the FlowBase used for this calculator
		 */

		public void reset()
			{
				// cleanup helper edges and nodes
				this.removePendingEdges();
				// Helper edges go first, then source and sink, and edgeInfos is disposed before
				// super.reset clears the graph.
				this.auxGraph.removeNode(this.source);
				this.auxGraph.removeNode(this.sink);

				// and now for the real action
				this.auxGraph.disposeMap(this.edgeInfos);
				super.reset();
			}

		/**
		 * Returns a path between the two specified nodes through the auxiliary graph
		 */

		public y.base.EdgeList pathBetween(y.base.Node n1, y.base.Node n2)
			{
				// clean up pending edges
				this.removePendingEdges();

				// prepare - short-circuit the source and the target
				this.connectEndpoints(n1, n2);

				// run path search
				return FlowSupport.findPaths(this.auxGraph, this.source, this.sink,
						true, FlowSupport.createCostArray(this.auxGraph));
			}

		/**
		 * Returns a network flow solution between the two specified nodes
		 * @param n1 The node to start at
		 * @param n2 The node to stop at
		 * @param forbidden Edges whose cost is set to zero
		 * @param result Edge list to store the solution in
		 * @return Network traffic incurred for the specified solution.
		 */

		public double flowBetween(y.base.Node n1, y.base.Node n2, y.base.EdgeList forbidden,
				y.base.EdgeList result)
			{
				EdgeCursor ec;
				y.base.Edge[] paths;

				// remove old edges
				this.removePendingEdges();

				// connect source and sink
				this.connectEndpoints(n1, n2);

				// update weights and allocate "backwards"-array
				double[] weights = FlowSupport.createCostArray(this.auxGraph);
				// Sized after connectEndpoints, so the array also covers the helper edges just
				// added.
				paths = new y.base.Edge[this.auxGraph.edgeCount()];

				// Each forbidden edge must be an original edge mapped by mapEdge; an unmapped one
				// yields null here.
				for (ec = forbidden.cursor(); ec.valid(); ec.next())
					weights[this.toAuxEdge(ec.current()).index()] = 0;

				double result_flow = FlowSupport.minCostFlow(this.auxGraph, this.source, this.sink,
						true, weights, paths);

				// trace the path between source and target
				result.addAll(FlowSupport.extractEdges(this.source, this.sink, paths));

				// return the flow logged
				return result_flow;
			}

		/**
		 * Returns the network traffic incurred when disconnecting disappearedEdge
		 *
		 * @param disappearedEdge the Edge for which the face traffic is to be calculated
		 * @param result edge list to store the reconnection path in
		 * @return flow incurred by the reconnection
		 */

		public double flowAcrossEdge(y.base.Edge disappearedEdge, y.base.EdgeList result)
			{
				// identify source and sink
				EdgeCursor ec;
				// Edges of the face around the disappeared edge cost zero, so the reconnection is
				// drawn towards that face.
				y.base.EdgeList cl = this.context.getEdgeFace(disappearedEdge);
				y.base.Edge[] paths;

				// cleanup
				this.removePendingEdges();

				// connect source and sink
				this.connectEndpoints(disappearedEdge.source(), disappearedEdge.target());

				// update weights and create path array
				double[] weights = FlowSupport.createCostArray(this.auxGraph);
				paths = new y.base.Edge[this.auxGraph.edgeCount()];

				for (ec = cl.cursor(); ec.valid(); ec.next())
					weights[this.toAuxEdge(ec.current()).index()] = 0;

				// find a minimum path
				double result_flow = FlowSupport.minCostFlow(this.auxGraph, this.source, this.sink,
						true, weights, paths);

				// trace the path between source and target
				result.addAll(FlowSupport.extractEdges(this.source, this.sink, paths));

				// return the flow logged
				return result_flow;
			}

		/**
		 * Short-circuits source and sink to the specified arguments
		 */

		private void connectEndpoints(y.base.Node n1, y.base.Node n2)
			{
				// update source-side edges
				EdgeCursor ec;
				y.base.Edge reroute;
				y.base.Node follow;

				// The source feeds the aux node of every constraint on n1's outer face, and the
				// sink is fed from those on n2's outer face.
				for (ec = this.context.getOuterFace(n1).cursor(); ec.valid(); ec.next())
					{
						follow = this.auxNodeOf(this.context.getEmbeddingNode(ec.current()));
						reroute = this.auxGraph.createEdge(this.source, follow);
						this.setKind(reroute, KIND_SOURCE);
						this.addPending(reroute);
					}

				// update sink-side edges
				for (ec = this.context.getOuterFace(n2).cursor(); ec.valid(); ec.next())
					{
						follow = this.auxNodeOf(this.context.getEmbeddingNode(ec.current()));
						reroute = this.auxGraph.createEdge(follow, this.sink);
						this.setKind(reroute, KIND_SINK);
						this.addPending(reroute);
					}

				// walk back to the last shared node between source and target
				TreeElement tn_source = this.costModel.getNode(n1);
				TreeElement tn_target = this.costModel.getNode(n2);
				// Inner faces of ancestors strictly between each endpoint and the common ancestor
				// are added. The endpoints' own faces and the ancestor's face are not.
				TreeElement tn = TreeUtils.lowestCommonAncestor(tn_source, tn_target);

				// connect forward edges
				tn_source = tn_source.getParent();

				// The walk stops only on reaching tn, so neither endpoint may be the common
				// ancestor itself.
				while (tn_source != tn)
					{
						this.connectInnerFace(((TreeNodeInfo)tn_source).getGraphNode(),
								KIND_FORWARD);
						tn_source = tn_source.getParent();
					}

				// connect backward edges
				tn_target = tn_target.getParent();
				while (tn_target != tn)
					{
						this.connectInnerFace(((TreeNodeInfo)tn_target).getGraphNode(),
								KIND_BACKWARD);
						tn_target = tn_target.getParent();
					}
			}

		/**
		 * Adds the specified inner face to the current auxiliary graph. KIND_FORWARD
		 * creates forward edges, any other kind creates backward edges.
		 *
		 * @param n The Node you want to add to the graph.
		 * @param kind the EdgeInfo kind, see constants accessor
		 */

		public void connectInnerFace(y.base.Node n, int kind)
			{
				EdgeCursor ec;
				y.base.Edge rep, reverse, stub;
				y.base.Node source, target;

				// For each inner-face edge, the stub joins the constraint of that edge to the
				// constraint on the far side of its partner edge.
				for (ec = this.context.getInnerFace(n).cursor(); ec.valid(); ec.next())
					{
						// Build up the edge
						rep = ec.current();
						source = this.auxNodeOf(
								this.context.getEmbeddingNode(rep));
						reverse = this.context.getOtherEdge(rep);

						// If the partner edge leaves n, its opposite is used, so the target
						// constraint lies across from n.
						if (reverse.source() == n)
							reverse = this.context.getOppositeEdge(reverse);

						target = this.auxNodeOf(this.context.getEmbeddingNode(reverse));

						if (kind == KIND_FORWARD)
							{
								stub = this.auxGraph.createEdge(source , target);
								// Every stub records its inner node and kind and is queued as
								// pending, so the next query removes it.
								this.setNode(stub, n);
								this.setKind(stub, KIND_FORWARD);
								this.addPending(stub);
							}
						else
							{
								// Backward stubs run target to source, the reverse of forward
								// ones.
								stub = this.auxGraph.createEdge(target, source);

								this.setNode(stub, n);
								this.setKind(stub, KIND_BACKWARD);
								this.addPending(stub);
							}
					}
			}

		/**
		 * Removes the pending helper edges from the auxiliary graph
		 */

		private void removePendingEdges()
			{
				for (EdgeCursor ec = this.pendingEdges.cursor(); ec.valid(); ec.next())
					{
						// An edge may already be gone, for instance when removing a node took its
						// incident edges with it.
						if (this.auxGraph.containsEdge(ec.current()))
							this.auxGraph.removeEdge(ec.current());
					}

				this.pendingEdges.clear();
			}

		/**
		 * Adds the specified edge to the pending edges list
		 */

		private void addPending(y.base.Edge e)
			{
				this.pendingEdges.add(e);
			}

		/**
		 * Removes the auxiliary node of the disconnected constraint and adds nodes and
		 * edges for the given active constraints.
		 */

		public void connectConstraints(NodeConstraint disconnected,
				NodeConstraint[] active)
			{
				// clean up the old node if neccessary
				y.base.Edge old1, old2;
				EdgeCursor ec;
				y.base.Node disn;
				boolean removed;

				disn = this.auxNodeOf(disconnected);
				// Both the aux edge of each constraint edge and the one of its opposite are
				// removed before the node itself.
				for (ec = disconnected.edges(); ec.valid(); ec.next())
					{
						old1 = ec.current();
						old2 = this.context.getOppositeEdge(old1);

						old1 = this.toAuxEdge(old1);
						old2 = this.toAuxEdge(old2);

						removed = this.auxGraph.containsEdge(old1);

						if (removed)
							this.auxGraph.removeEdge(old1);

						if (this.auxGraph.containsEdge(old2))
							this.auxGraph.removeEdge(old2);
					}

				// remove now disconnected node
				this.auxGraph.removeNode(disn);

				// electrify nodes
				for (int i = 0; i < active.length; ++i)
					{
						NodeConstraint ec1 = active[i];
						this.mapNode(ec1, this.auxGraph.createNode());
					}

				// reset the edge marker
				boolean[] visited_edges = new boolean[this.capacityMap.edgeLimit()];
				y.base.Node source, target;
				y.base.Edge e1, e2;

				// run through active edges
				for (int i = 0; i < active.length; ++i)
					{
						NodeConstraint ec1 = active[i];
						source = this.auxNodeOf(ec1);

						// create the corresponding edges in the auxiliary network
						for (EdgeCursor ec2 = ec1.edges(); ec2.valid(); ec2.next())
							{
								e1 = ec2.current();
								e2 = this.context.getOppositeEdge(e1);
								target = this.auxNodeOf(this.context.getEmbeddingNode(e2));

								if (!visited_edges[e1.index()])
									{
										this.mapEdge(e1, this.auxGraph.createEdge(source, target));
										visited_edges[e1.index()] = true;
										this.mapEdge(e2, this.auxGraph.createEdge(target, source));
										visited_edges[e2.index()] = true;
									}

							}
					}

			}

		/**
		 * Segment Kind (one of KIND_SOURCE, KIND_SINK, KIND_SHARED, KIND_FORWARD, KIND_BACKWARD)
		 */

		public int getKind(y.base.Edge e)
			{
				// Any edge that maps back to an original edge counts as shared, whatever kind was
				// stored for it.
				y.base.Edge source = this.toOriginalEdge(e);

				if (source != null)
					return KIND_SHARED;

				return this.info(e).kind;
			}

		public void setKind(y.base.Edge e, int kind)
			{
				this.info(e).kind = kind;
			}

		/**
		 * Returns the original edge mapped to the given auxiliary edge.
		 */

		public y.base.Edge getAuxEdge(y.base.Edge e)
			{
				return this.toOriginalEdge(e);
			}

		public void setNode(y.base.Edge e, y.base.Node n)
			{
				this.info(e).node = n;
			}

		public y.base.Node getNode(y.base.Edge e)
			{
				return this.info(e).node;
			}

		/**
		 * Entries are created lazily, so an edge never set reports kind 0 (KIND_SOURCE) and a null
		 * node.
		 */
		private EdgeInfo info(y.base.Edge e)
			{
				EdgeInfo info = (EdgeInfo) this.edgeInfos.get(e);

				if (info==null)
					{
						info=this.newInfo();
						this.edgeInfos.put(e,info);
					}

				return info;
			}

		private static class EdgeInfo
			{
				int kind;
				y.base.Node node;
			}

		private EdgeInfo newInfo()
			{
				return new EdgeInfo();
			}

		/* constants */

		/**
		 * helper edge leaving the source
		 */

		public static final int KIND_SOURCE = 0;

		/**
		 * helper edge entering the sink
		 */

		public static final int KIND_SINK = 1;

		/**
		 * edge mapped from the original graph
		 */

		public static final int KIND_SHARED = 2;

		/**
		 * on tree model: forward-oriented constraint
		 */

		public static final int KIND_FORWARD = 3;

		/**
		 * on tree model: backward-oriented constraint
		 */

		public static final int KIND_BACKWARD = 4;
	}

// end of file
