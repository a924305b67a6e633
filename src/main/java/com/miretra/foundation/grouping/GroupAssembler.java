/*
 * assemble builds a two-level grouping from scratch on each call. It makes tangle groups from the
 * strongly connected components, then one orphans group, and puts the remaining nodes as members
 * directly under the root. unitOf maps each node to what stands for it at root level, either its
 * group or its own Member; memberOf maps each node to its Member. fill copies the edges inside
 * each group, and the final pass turns edges between different units into summed edges of the
 * root.
 */
package com.miretra.foundation.grouping;

import com.miretra.foundation.clustering.Clustering;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups the nodes of a collaboration graph as a grouping policy says: tangled items into a group
 * per tangle, items with no dependencies among the others into one orphans group. The result is
 * a root group whose graph holds the groups and the remaining items, with the dependencies
 * between them added up.
 */
public class GroupAssembler {

	/** Policy bit: each tangle becomes a group. */
	public static final int GROUP_TANGLES = 1;
	/** Policy bit: the items without dependencies become one group. */
	public static final int GROUP_ORPHANS = 2;

	private final GroupingGraph graph;
	private final int policy;

	public GroupAssembler(GroupingGraph graph, int policy) {
		this.graph = graph;
		this.policy = policy;
	}

	public CSGroup assemble() {
		List<NodeKey> nodes = this.graph.getNodes();
		// Membership set for the taken nodes: tangles are trimmed to it, and an orphan check
		// counts only neighbours that are in it.
		Set<NodeKey> taking = new HashSet<NodeKey>(nodes);
		CSGroup root = new CSGroup("root", CSGroup.ROOT);
		Map<NodeKey, HiViewObject> unitOf = new HashMap<NodeKey, HiViewObject>();
		Map<NodeKey, Member> memberOf = new HashMap<NodeKey, Member>();

		if ((this.policy & GROUP_TANGLES) != 0) {
			int count = 0;
			for (List<NodeKey> scc : Clustering.stronglyConnected(this.graph.getGraph())) {
				// retainAll keeps only nodes listed by getNodes, so a tangle counts just its taken
				// nodes.
				scc.retainAll(taking);
				// Only tangles with two or more taken nodes become groups; a tangle trimmed to one
				// node stays ungrouped.
				if (scc.size() > 1) {
					CSGroup tangle = new CSGroup("tangle " + (++count), CSGroup.TANGLE);
					fill(tangle, scc, memberOf);
					for (NodeKey n : scc) {
						unitOf.put(n, tangle);
					}
				}
			}
		}
		if ((this.policy & GROUP_ORPHANS) != 0) {
			List<NodeKey> orphans = new ArrayList<NodeKey>();
			for (NodeKey n : nodes) {
				// Nodes already placed in a tangle group are skipped; isOrphan ignores self-loops.
				if (!unitOf.containsKey(n) && isOrphan(n, taking)) {
					orphans.add(n);
				}
			}
			// A single orphan stays under the root as an ordinary member rather than becoming a
			// group of one.
			if (orphans.size() > 1) {
				CSGroup group = new CSGroup("orphans", CSGroup.ORPHANS);
				fill(group, orphans, memberOf);
				for (NodeKey n : orphans) {
					unitOf.put(n, group);
				}
			}
		}
		List<NodeKey> rest = new ArrayList<NodeKey>();
		for (NodeKey n : nodes) {
			if (!unitOf.containsKey(n)) {
				rest.add(n);
			}
		}
		// Root members are made last, so memberOf by then also holds the members made for the
		// groups.
		fill(root, rest, memberOf);
		for (NodeKey n : rest) {
			// A plain node is represented by its own Member, which fill has already placed in the
			// root graph.
			unitOf.put(n, memberOf.get(n));
		}
		// unitOf maps every member of a group to that same group, so the units are collected into
		// a set to add each group once, with the root as its owner.
		for (HiViewObject unit : new HashSet<HiViewObject>(unitOf.values())) {
			if (unit instanceof CSGroup) {
				((CSGroup) unit).setOwner(root);
				root.getGraph().addNode(unit);
			}
		}
		// dependencies between the units of the root, added up
		for (NodeKey n : nodes) {
			for (Edge e : n.edgeList(Edge.OUT)) {
				HiViewObject from = unitOf.get(n);
				HiViewObject to = unitOf.get(e.to);
				// Edges inside one unit are skipped. Member-to-member pairs are skipped too: both
				// ends are then plain root members, and fill already linked them.
				if (from != null && to != null && from != to
						&& !(from instanceof Member && to instanceof Member)) {
					link(root, from, to, e);
				}
			}
		}
		return root;
	}

	private static boolean isOrphan(NodeKey n, Set<NodeKey> taking) {
		// Checks both directions: the far end is e.to when dir is 0 and e.from otherwise. A
		// neighbour outside taking does not count.
		for (int dir = 0; dir < 2; dir++) {
			for (Edge e : n.edgeList(dir)) {
				NodeKey other = dir == 0 ? e.to : e.from;
				if (other != n && taking.contains(other)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Makes the members of a group for the nodes, with the dependencies among them.
	 */
	private static void fill(CSGroup group, List<NodeKey> nodes, Map<NodeKey, Member> memberOf) {
		for (NodeKey n : nodes) {
			Member m = new Member((HiViewObject) n.data, group);
			memberOf.put(n, m);
			group.getGraph().addNode(m);
		}
		for (NodeKey n : nodes) {
			for (Edge e : n.edgeList(Edge.OUT)) {
				Member to = memberOf.get(e.to);
				// memberOf is shared across fill calls, so comparing the member's group keeps only
				// edges between two members of this group; self-loops are excluded.
				if (to != null && to.getGroup() == group && e.to != n) {
					link(group, memberOf.get(n), to, e);
				}
			}
		}
	}

	private static void link(CSGroup group, HiViewObject from, HiViewObject to, Edge source) {
		Edge edge = group.getGraph().addNode(from).addEdgeTo(group.getGraph().addNode(to));
		// Each source edge adds its weight, but at least 1, to the edge's current weight, and type
		// masks are OR-ed. Source weights 0 and 3 add 1 and 3.
		edge.setWeight(edge.getWeight() + Math.max(1, source.getWeight()));
		edge.setTypeMask(edge.getTypeMask() | source.getTypeMask());
		// Only an edge whose type is still -1 takes the source's type, so the first source to set
		// it wins.
		if (edge.getType() == -1) {
			edge.setType(source.getType());
		}
	}

	/**
	 * An item of the model as a member of a group.
	 */
	public static class Member extends HiViewObject implements GroupNode {

		private final HiViewObject item;
		private final CSGroup group;

		Member(HiViewObject item, CSGroup group) {
			super(item.getName());
			this.item = item;
			this.group = group;
		}

		@Override
		public HiViewObject getItem() {
			return this.item;
		}

		@Override
		public CSGroup getGroup() {
			return this.group;
		}

		/**
		 * A member is found by its item.
		 */
		@Override
		public Object getKey() {
			// Keyed by the item, so a lookup by the model item finds this member.
			return this.item;
		}

		@Override
		public String getName(boolean qualified) {
			return this.item.getName(qualified);
		}
	}
}
