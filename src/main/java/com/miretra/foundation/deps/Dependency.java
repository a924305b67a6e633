/*
 * Finds the entity-level edges between two model nodes and the distinct nodes at their ends. The
 * constructor runs edgesBetween once and keeps the results, so a Dependency is a snapshot.
 * edgesBetween collects through visitEdges, which walks the entities of one end and reads their
 * outgoing or incoming edges from each node key. DependencyCounter reuses visitEdges with its own
 * visitor to sum weights.
 */
package com.miretra.foundation.deps;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The dependencies from one node of a model to another, found on the code entities: either end
 * may be left open (null), to find everything a node uses or everything that uses it. A deep
 * dependency takes in the entities below the ends, a shallow one only the ends themselves.
 */
public class Dependency {

	private final HiNode from;
	private final HiNode to;
	private final List<Edge> edges;
	private final List<HiViewObject> sources = new ArrayList<HiViewObject>();
	private final List<HiViewObject> targets = new ArrayList<HiViewObject>();

	public Dependency(HiNode from, HiNode to, boolean deep) {
		this.from = from;
		this.to = to;
		// sources and targets are filled here as out-parameters; their field initializers run
		// before this constructor body, so both lists already exist.
		this.edges = edgesBetween((HiViewObject) from, (HiViewObject) to, deep, this.sources, this.targets);
	}

	/**
	 * The end on the given side: 0 the user, 1 the used (null when left open).
	 */
	public final HiNode getEnd(byte side) {
		return side == 0 ? this.from : this.to;
	}

	/**
	 * The nodes on the given side of the dependencies found: 0 the users, 1 the used.
	 */
	public final List<HiNode> getNodes(byte direction) {
		// Returns a copy, so callers may change it freely; e.g. edges a->x, a->y and b->x give
		// users [a, b] and used [x, y].
		return new ArrayList<HiNode>(direction == 0 ? this.sources : this.targets);
	}

	/**
	 * The entity-level edges the dependency is made of.
	 */
	public final List<Edge> getEdges() {
		return this.edges;
	}

	/**
	 * Meets one entity-level edge, with the model nodes at its two ends.
	 */
	public interface EdgeVisitor {
		void visit(Edge edge, HiViewObject source, HiViewObject target);
	}

	/**
	 * Collects the entity-level edges from the entities of "from" to those of "to" (either may be
	 * null, not both), with the distinct model nodes at their two ends.
	 */
	public static List<Edge> edgesBetween(HiViewObject from, HiViewObject to, boolean deep,
			List<HiViewObject> sources, List<HiViewObject> targets) {
		final List<Edge> result = new ArrayList<Edge>();
		// The linked sets drop repeated ends while keeping first-seen order; the lists then
		// receive only the distinct nodes, appended to whatever they held.
		final Set<HiViewObject> srcs = new LinkedHashSet<HiViewObject>();
		final Set<HiViewObject> tgts = new LinkedHashSet<HiViewObject>();
		visitEdges(from, to, deep, (edge, source, target) -> {
			result.add(edge);
			srcs.add(source);
			tgts.add(target);
		});
		sources.addAll(srcs);
		targets.addAll(tgts);
		return result;
	}

	/**
	 * Visits the entity-level edges from the entities of "from" to those of "to" (either may be
	 * null, not both).
	 */
	public static void visitEdges(HiViewObject from, HiViewObject to, boolean deep, EdgeVisitor visitor) {
		// With from given, the outgoing edges of the entities of from are read (direction 0) and
		// filtered by to; with from null, the incoming edges of the entities of to are read
		// (direction 1) with no filter; with both null nothing is visited.
		HiViewObject anchor = from != null ? from : to;
		if (anchor == null) {
			return;
		}
		HiViewContext context = anchor.getContext();
		byte dir = from != null ? (byte) 0 : (byte) 1;
		for (EntityNode e : entitiesOf(anchor, deep)) {
			NodeKey key = e.getNodeKey();
			// An entity without a node key, or an anchor without a context, contributes nothing.
			if (key == null || context == null) {
				continue;
			}
			for (Edge d : key.edgeList(dir)) {
				// Edge ends are mapped back to model objects; an edge is skipped when an end maps
				// to nothing or when both ends map to the same object.
				HiViewObject source = context.findObject(d.from, false);
				HiViewObject target = context.findObject(d.to, false);
				if (source == null || target == null || source == target) {
					continue;
				}
				// A shallow lookup accepts only edges that land exactly on to; a deep one also
				// accepts edges into anything within to.
				if (dir == 0 && to != null && !within(target, to, deep)) {
					continue;
				}
				visitor.visit(d, source, target);
			}
		}
	}

	private static List<EntityNode> entitiesOf(HiViewObject node, boolean deep) {
		if (deep) {
			// Shallow mode uses the node alone, and only if it is itself an EntityNode; otherwise
			// the list is empty and no edges are found.
			return node.getEntities();
		}
		List<EntityNode> own = new ArrayList<EntityNode>();
		if (node instanceof EntityNode) {
			own.add((EntityNode) node);
		}
		return own;
	}

	private static boolean within(HiViewObject node, HiViewObject ancestor, boolean deep) {
		return node == ancestor || (deep && node.isWithin(ancestor));
	}
}
