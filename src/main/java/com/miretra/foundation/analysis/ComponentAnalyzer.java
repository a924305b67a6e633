/*
 * Builds display groups for a graph in a single pass in the constructor. It first finds which
 * nodes are tangled from the strongly connected components. It then classes each weakly connected
 * component as orphan, tangle or ordinary component and copies it into its own subgraph. Groups
 * are sorted by size before the orphans are appended, so the orphans always come last. The public
 * groups list is the only output and is filled only here.
 */
package com.miretra.foundation.analysis;

import com.miretra.foundation.clustering.Clustering;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Splits the collaboration graph of an item into the groups a layering shows side by side: its
 * connected components, with the nodes that have no dependencies gathered into one orphans group
 * (or left as components of their own), and a component that is one tangle marked as such.
 */
public class ComponentAnalyzer {

	/** The groups, components first (largest first), then the orphans. */
	public final List<ComponentGroup> groups = new ArrayList<ComponentGroup>();
	/** The item whose graph was analysed. */
	public final HiViewObject owner;

	/**
	 * @param markTangles     a component that is all one tangle becomes a tangle group
	 * @param groupOrphans    the nodes without dependencies become one group
	 * @param keepSingleGroup keeps the result when the whole graph is one group; otherwise a
	 *                        single group is dropped, since it tells nothing
	 */
	public ComponentAnalyzer(HiGraph graph, HiViewObject owner, boolean markTangles, boolean groupOrphans,
			boolean keepSingleGroup) {
		this.owner = owner;
		// Holds the nodes that lie in some strongly connected component of two or more nodes. The
		// set stays empty when markTangles is off, and the tangle branch below is then never
		// taken.
		Set<NodeKey> tangled = new HashSet<NodeKey>();
		if (markTangles) {
			for (List<NodeKey> scc : Clustering.stronglyConnected(graph)) {
				if (scc.size() > 1) {
					tangled.addAll(scc);
				}
			}
		}
		List<NodeKey> orphans = new ArrayList<NodeKey>();
		int count = 0;
		for (List<NodeKey> c : Clustering.connected(graph)) {
			// A one-node component has no edge to any other node of the graph, though it may have
			// a self-loop.
			if (c.size() == 1 && groupOrphans) {
				orphans.add(c.get(0));
			} else if (c.size() == 1) {
				this.groups.add(new ComponentGroup(subgraph(c), ComponentGroup.Type.ORPHAN, c.get(0).getName()));
			} else if (markTangles && tangled.containsAll(c) && isOneTangle(graph, c)) {
				this.groups.add(new ComponentGroup(subgraph(c), ComponentGroup.Type.TANGLE, "Tangle of " + c.size()));
			} else {
				// Only ordinary components are numbered, in the order they are found. The names
				// are fixed before sorting, so "Component 1" need not be the largest.
				count++;
				this.groups.add(new ComponentGroup(subgraph(c), ComponentGroup.Type.COMPONENT, "Component " + count));
			}
		}
		// Sorts by descending node count; List.sort is stable, so groups of equal size keep the
		// order they were found in.
		this.groups.sort((a, b) -> b.getGraph().getNodeCount() - a.getGraph().getNodeCount());
		// Orphans are added after the sort so they stay last whatever their count. A single orphan
		// is shown under its own name instead of as a group.
		if (orphans.size() == 1) {
			this.groups.add(new ComponentGroup(subgraph(orphans), ComponentGroup.Type.ORPHAN, orphans.get(0).getName()));
		} else if (orphans.size() > 1) {
			this.groups.add(new ComponentGroup(subgraph(orphans), ComponentGroup.Type.ORPHAN_GROUP,
					"Orphans (" + orphans.size() + ")"));
		}
		// This is checked after the orphans are added, so a graph made of one component plus
		// orphans keeps both groups; an empty graph gives no groups at all.
		if (this.groups.size() == 1 && !keepSingleGroup) {
			this.groups.clear();
		}
	}

	/**
	 * Recomputes the strongly connected components of the whole graph on every call; the result is
	 * true when one of them has exactly the component's nodes.
	 */
	private static boolean isOneTangle(HiGraph graph, List<NodeKey> component) {
		for (List<NodeKey> scc : Clustering.stronglyConnected(graph)) {
			if (scc.size() == component.size() && scc.containsAll(component)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A graph of the same payloads as the nodes, with the edges among them.
	 */
	private static HiGraph subgraph(List<NodeKey> nodes) {
		HiGraph sub = new HiGraph();
		Map<NodeKey, NodeKey> copies = new HashMap<NodeKey, NodeKey>();
		for (NodeKey n : nodes) {
			// Maps each original node to its new copy, which shares the original's payload, so
			// that edges can be re-aimed at the copies.
			copies.put(n, sub.addNode(new NodeKey(sub, n.data)));
		}
		for (NodeKey n : nodes) {
			for (Edge e : n.edgeList(Edge.OUT)) {
				NodeKey to = copies.get(e.to);
				// Edges leading outside the list are dropped, and so are self-loops, unlike
				// Cluster.subgraphOf, which keeps them.
				if (to != null && to != copies.get(n)) {
					Edge copy = copies.get(n).addEdgeTo(to);
					copy.setWeight(e.getWeight());
					copy.setTypeMask(e.getTypeMask());
					copy.setType(e.getType());
				}
			}
		}
		return sub;
	}
}
