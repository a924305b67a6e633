package app.flow.solver;

import app.flow.model.TreeModel;
import app.flow.model.TreeNodeInfo;
import app.flow.model.TreeUtils;
import y.base.EdgeCursor;

public class FlowUtils
	{
		public static void rerouteEdges(EmbeddingContext ctx,
				y.base.BooleanMap toRemove, y.base.BooleanMap toCons)
			{
				y.base.Graph graph = ctx.getGraph();
				TreeModel model = ctx.getNodeTypes();
				// Edges are copied up front because the loop creates and deletes edges.
				// Replacement edges are not visited again.
				y.base.Edge[] elems = graph.getEdgeArray();

				for (int i = 0; i < elems.length; ++i)
					{
						y.base.Edge elem = elems[i];
						y.base.Node source = elem.source(),
								target = elem.target();

						TreeNodeInfo srcInfo = model.getNode(source),
							targetInfo = model.getNode(target);
						boolean repl = false;

						// Inner-node endpoints are replaced by the graph node of their last leaf.
						// Edges between two leaves stay as they are.
						if (!srcInfo.isLeaf())
							{
								source = ((TreeNodeInfo) TreeUtils.findLastLeaf(srcInfo)).getGraphNode();
								repl = true;
							}

						if (!targetInfo.isLeaf())
							{
								target = ((TreeNodeInfo) TreeUtils.findLastLeaf(targetInfo)).getGraphNode();
								repl = true;
							}

						if (repl)
							{
								// create a new stub to replace the old one
								y.base.Edge rep = graph.createEdge(source, target);

								// mark this edge as a reversed edge
								ctx.markReversed(rep);

								// make the old edge point to the new edge
								ctx.setTarget(elem, rep);

								// update the enforce map
								if (toRemove != null)
									toRemove.put(rep, toRemove.get(elem));

								if (toCons != null)
									toCons.put(rep, toCons.get(elem));

								// remove the old edge
								graph.deleteEdge(elem);
							}
					}
			}

		public static void rerouteEdges(EmbeddingContext ctx)
			{
				FlowUtils.rerouteEdges(ctx, null, null);
			}

		public static void rerouteEdges(EmbeddingContext ctx, y.base.EdgeList toReroute)
			{
				EdgeCursor ec;
				y.base.Edge orig, rep;

				y.base.Edge source;
				y.base.EdgeList sourceList;
				y.base.EdgeList targetList;

				for (ec = toReroute.cursor(); ec.valid(); ec.next())
					{
						orig = ec.current();

						// check if this edge has a secondary face
						if ((sourceList = ctx.getSecondaryFace(orig)) != null)
							{
								// handle the first edge
								source = (y.base.Edge) sourceList.first();
								rep = ctx.getTarget(source);

								if (rep!=null)
									{
										targetList = ctx.getEdgeFace(rep);
										FlowUtils.rerouteAround(ctx, targetList, source.source(), source.target());
									}

								// handle the last edge
								source = (y.base.Edge) sourceList.last();
								rep = ctx.getTarget(source);

								if (rep!=null)
									{
										targetList = ctx.getEdgeFace(rep);
										FlowUtils.rerouteAround(ctx, targetList, source.source(), source.target());
									}
							}
						else
							{
								rep = ctx.getTarget(orig);

								if (rep!=null)
									{
										targetList = ctx.getEdgeFace(rep);
										FlowUtils.rerouteAround(ctx, targetList, orig.source(), orig.target());
									}
							}
					}
			}

		/**
		 * With list a,b,c,d,e, where c leaves sourceNode and e leaves targetNode, a, b and e are
		 * marked and c, d are kept. If no edge leaves sourceNode, every edge is marked.
		 */
		private static void rerouteAround(EmbeddingContext ctx, y.base.EdgeList targetList, y.base.Node sourceNode, y.base.Node targetNode)
			{
				EdgeCursor ec;

				// mark the edges before the first edge leaving sourceNode
				for (ec = targetList.cursor(); ec.valid() && (ec.current().source() != sourceNode); ec.next())
					ctx.markPendingRemoval(ec.current());

				// skip the edges up to the first edge leaving targetNode
				for (; ec.valid() && (ec.current().source() != targetNode); ec.next())
					{
					}

				// mark the remaining edges
				for (; ec.valid(); ec.next())
					ctx.markPendingRemoval(ec.current());
			}
	}

// end of file
