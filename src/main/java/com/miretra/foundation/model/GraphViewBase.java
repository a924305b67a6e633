/*
 * Copies a collaboration graph into a fact graph once, at construction, giving every node and kept
 * edge its own view flags, and derives every view from that copy. createState and
 * LevelNode.getChildLevel both go through levelBelow. It groups items under one hierarchy node per
 * level and builds a fresh fact graph whose nodes reuse the Flags objects of the matching base
 * facts, so hiding or selecting an item shows at every level. setPartitioner clears the partition
 * map and lets the partitioner refill it through setPartition, and decompose reads the map to nest
 * items into groups. Listeners hear of changes only through notifyChanged.
 */
package com.miretra.foundation.model;

import com.miretra.foundation.collab.Partitioner;
import com.miretra.foundation.diagram.PartitionedModel;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.structure.Decomposition;
import com.miretra.foundation.structure.NestedGraph;
import com.miretra.foundation.structure.NestedNode;
import com.miretra.foundation.structure.NodeSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The model of a graph view over a collaboration graph: a fact per node and edge (carrying the
 * view flags), the levels of the model hierarchy the items sit in, and the partitions a
 * partitioner put them into.
 */
public abstract class GraphViewBase implements PartitionedModel {

	private final CollabGraph source;
	/**
	 * Base facts hold one node fact per source node and one edge fact per kept source edge.
	 * levelBelow looks them up with find to share their flags.
	 */
	private final FactGraph graph = new FactGraph();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * Maps each item to the partition a partitioner assigned it. Insertion order decides the order
	 * of the groups in decompose.
	 */
	private final Map<HiViewObject, HiViewObject> partitions = new LinkedHashMap<HiViewObject, HiViewObject>();
	private Partitioner partitioner;

	protected GraphViewBase(CollabGraph source) {
		this.source = source;
		// Maps each source node to its new fact while the graph is built, so that edges are
		// attached to the copies and not to the source nodes.
		Map<NodeKey, NodeFact> facts = new HashMap<NodeKey, NodeFact>();
		for (NodeKey n : source.getNodes()) {
			facts.put(n, this.graph.addNode(n.data, null, new GraphFact.Flags()));
		}
		for (Edge e : source.getEdges()) {
			NodeFact from = facts.get(e.from);
			NodeFact to = facts.get(e.to);
			// Edges with an end outside the node set, or whose ends map to the same fact, are
			// dropped, so the fact graph holds no self loops.
			if (from != null && to != null && from != to) {
				// Keeps the edge fact's weight, type mask and type equal to those of the source
				// edge.
				copyWeights(e, this.graph.addEdge(from, to, e, new GraphFact.Flags()));
			}
		}
	}

	/**
	 * The facts of the graph, one per node and edge, found by node payload or by edge.
	 */
	public final FactGraph getGraph() {
		return this.graph;
	}

	public final CollabGraph getSourceGraph() {
		return this.source;
	}

	/**
	 * The state showing the items within the scope (all items when null), from the level just
	 * below the item that holds them all.
	 */
	public ViewState createState(Scope scope) {
		List<HiViewObject> members = new ArrayList<HiViewObject>();
		// Only payloads that are HiViewObjects take part, and a null scope keeps them all.
		for (HiViewObject item : items()) {
			if (scope == null || scope.contains(item)) {
				members.add(item);
			}
		}
		HiViewObject top = null;
		for (int i = 0; i < members.size(); i++) {
			// Folds the members into their lowest common holder: the first member's parent, then
			// its common ancestor with each further member. Members a.b.x and a.c.y give a.b
			// first, then a. Once top is null it stays null, and levelBelow then starts from the
			// top level. With no members, top also stays null.
			top = i == 0 ? members.get(0).getParent() : (top == null ? null : top.commonAncestor(members.get(i)));
		}
		return new ViewState(this, levelBelow(top, members));
	}

	/**
	 * The level of the hierarchy just below the parent (the top level when null) holding the
	 * given items, with the dependencies between its nodes.
	 */
	GraphLevel levelBelow(HiViewObject parent, List<HiViewObject> members) {
		Map<HiViewObject, List<HiViewObject>> byChild = new LinkedHashMap<HiViewObject, List<HiViewObject>>();
		Map<HiViewObject, HiViewObject> childOf = new HashMap<HiViewObject, HiViewObject>();
		for (HiViewObject m : members) {
			// A member equal to the parent has no child on a path to it and is left out of the
			// level.
			if (m == parent) {
				continue;
			}
			// Finds the node one step below the parent on the way to the member. With no parent,
			// that node is the member's root, found by climbing getParent.
			HiViewObject child = parent == null ? topOf(m) : parent.getChildOnPathTo(m);
			// Members not under the parent are skipped and stay out of childOf, so the edges loop
			// below ignores their edges as well.
			if (child == null) {
				continue;
			}
			// Records the level node that holds each member, so that source edges can be lifted to
			// this level.
			childOf.put(m, child);
			// byChild keeps the children in first-seen order, and that order becomes the order of
			// the level's nodes.
			List<HiViewObject> list = byChild.get(child);
			if (list == null) {
				list = new ArrayList<HiViewObject>();
				byChild.put(child, list);
			}
			list.add(m);
		}
		FactGraph level = new FactGraph();
		List<LevelNode> nodes = new ArrayList<LevelNode>();
		Map<HiViewObject, NodeFact> facts = new HashMap<HiViewObject, NodeFact>();
		for (Map.Entry<HiViewObject, List<HiViewObject>> en : byChild.entrySet()) {
			LevelNode node = new LevelNode(this, en.getKey(), en.getValue());
			nodes.add(node);
			// A child with its own base fact lends that fact's Flags object to the level fact, so
			// hidden state and Selection.contains match across levels. A child with no base fact
			// gets fresh flags.
			Object base = this.graph.find(en.getKey());
			GraphFact.Flags flags = base instanceof NodeFact ? ((NodeFact) base).getFlags() : new GraphFact.Flags();
			facts.put(en.getKey(), level.addNode(en.getKey(), node, flags));
		}
		// Lifts every source edge to the children that hold its ends. Edges inside one child, or
		// touching a skipped member, are dropped.
		for (Edge e : this.source.getEdges()) {
			HiViewObject a = childOf.get(e.from.data);
			HiViewObject b = childOf.get(e.to.data);
			if (a == null || b == null || a == b) {
				continue;
			}
			// An edge counts as direct only when both its ends are themselves level nodes. Only
			// then does the level dependency carry the source edge and share its edge fact's
			// flags.
			boolean direct = a == e.from.data && b == e.to.data;
			Object base = direct ? this.graph.find(e) : null;
			GraphFact.Flags flags = base instanceof EdgeFact ? ((EdgeFact) base).getFactFlags() : new GraphFact.Flags();
			Dependency dep = level.addEdge(facts.get(a), facts.get(b), direct ? e : null, flags);
			// Each lifted edge adds its weight onto the dependency's current weight, counting at
			// least 1, and ORs in its type mask. An edge of weight 0 adds 1, and one of weight 3
			// adds 3.
			dep.setWeight(dep.getWeight() + Math.max(1, e.getWeight()));
			dep.setTypeMask(dep.getTypeMask() | e.getTypeMask());
		}
		return new GraphLevel(level, nodes);
	}

	private static HiViewObject topOf(HiViewObject item) {
		// Returns the item itself when it has no parent.
		HiViewObject n = item;
		while (n.getParent() != null) {
			n = n.getParent();
		}
		return n;
	}

	private static void copyWeights(Edge from, Edge to) {
		to.setWeight(from.getWeight());
		to.setTypeMask(from.getTypeMask());
		to.setType(from.getType());
	}

	private List<HiViewObject> items() {
		// Builds a new list on every call, in the source graph's node order, keeping only
		// HiViewObject payloads.
		List<HiViewObject> items = new ArrayList<HiViewObject>();
		for (NodeKey n : this.source.getNodes()) {
			if (n.data instanceof HiViewObject) {
				items.add((HiViewObject) n.data);
			}
		}
		return items;
	}

	public final void addChangeListener(ChangeListener l) {
		this.listeners.add(l);
	}

	public final void removeChangeListener(ChangeListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Tells the listeners that the facts (flags, selection, partitions) changed.
	 */
	protected void notifyChanged() {
		ChangeEvent ev = new ChangeEvent(this);
		// Iterates over a copy, so a listener may add or remove listeners while it is being told
		// without disturbing the loop.
		for (ChangeListener l : new ArrayList<ChangeListener>(this.listeners)) {
			l.stateChanged(ev);
		}
	}

	// ------ partitions ------

	/**
	 * Puts the items into the partitions the partitioner gives (none when null).
	 */
	public void setPartitioner(Partitioner partitioner) {
		this.partitioner = partitioner;
		// Old partitions are cleared before the new partitioner runs, because it reports its
		// choices back through setPartition. With null, the view ends with no partitions.
		this.partitions.clear();
		if (partitioner != null) {
			partitioner.partition(this);
		}
		// Listeners are told in both cases, after the partitioner has finished.
		notifyChanged();
	}

	public final Partitioner getPartitioner() {
		return this.partitioner;
	}

	@Override
	public List<HiViewObject> getNodes() {
		return items();
	}

	@Override
	public void setPartition(HiViewObject node, HiViewObject partition) {
		// A later call for the same node replaces its partition.
		this.partitions.put(node, partition);
	}

	/**
	 * Breaks the graph down: with partitions, a group per partition holding its items, beside the
	 * items in no partition; without, the items alone. Dependencies are added up between the
	 * nodes of each level.
	 */
	public Decomposition decompose(boolean includePartitions) {
		Map<HiViewObject, List<HiViewObject>> groups = new LinkedHashMap<HiViewObject, List<HiViewObject>>();
		List<HiViewObject> loose = new ArrayList<HiViewObject>();
		for (HiViewObject item : items()) {
			// With includePartitions false every item is loose, which gives one flat graph.
			HiViewObject p = includePartitions ? this.partitions.get(item) : null;
			if (p == null) {
				loose.add(item);
			} else {
				List<HiViewObject> list = groups.get(p);
				if (list == null) {
					list = new ArrayList<HiViewObject>();
					groups.put(p, list);
				}
				list.add(item);
			}
		}
		CollabGraph top = new CollabGraph();
		Map<HiViewObject, NodeKey> unitOf = new HashMap<HiViewObject, NodeKey>();
		for (Map.Entry<HiViewObject, List<HiViewObject>> g : groups.entrySet()) {
			CollabGraph inner = new CollabGraph();
			Map<HiViewObject, NodeKey> innerOf = new HashMap<HiViewObject, NodeKey>();
			for (HiViewObject item : g.getValue()) {
				// Inside a group each item becomes its own leaf node, and link adds only the edges
				// among that group's items.
				innerOf.put(item, inner.addNode(new NodeKey(inner, leaf(item))));
			}
			link(inner, innerOf);
			// The group becomes one node of the top graph, named after the partition and nesting
			// the inner graph. All its items map to that one node, so edges inside the group drop
			// out at the top, and edges leaving the group are added up there.
			NodeKey unit = top.addNode(new NodeKey(top, new NestedNode(new NestedGraph(g.getKey().getName(), inner))));
			for (HiViewObject item : g.getValue()) {
				unitOf.put(item, unit);
			}
		}
		for (HiViewObject item : loose) {
			unitOf.put(item, top.addNode(new NodeKey(top, leaf(item))));
		}
		// The top graph is linked last, once every item maps either to a group node or to its own
		// leaf.
		link(top, unitOf);
		return new Decomposition(new NestedGraph("root", top));
	}

	/**
	 * Links the nodes standing for items wherever the items depend on one another.
	 */
	private void link(CollabGraph graph, Map<HiViewObject, NodeKey> nodeOf) {
		// Edges with an unmapped end, or with both ends on the same node, are skipped. The rest
		// add their weight, at least 1, and OR their type mask into the edge between the two
		// nodes.
		for (Edge e : this.source.getEdges()) {
			NodeKey a = nodeOf.get(e.from.data);
			NodeKey b = nodeOf.get(e.to.data);
			if (a != null && b != null && a != b) {
				Edge d = a.addEdgeTo(b);
				d.setWeight(d.getWeight() + Math.max(1, e.getWeight()));
				d.setTypeMask(d.getTypeMask() | e.getTypeMask());
			}
		}
	}

	private static NestedNode leaf(final HiViewObject item) {
		// The leaf's item reference ignores its load argument and always gives the same item, and
		// the leaf takes the item's name.
		return new NestedNode(new NodeSource() {
			@Override
			public Ref getItem() {
				return load -> item;
			}

			@Override
			public String toString() {
				return item.getName();
			}
		});
	}
}
