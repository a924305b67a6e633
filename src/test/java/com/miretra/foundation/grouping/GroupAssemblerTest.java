/*
 * Checks GroupAssembler on small HiGraphs of Item nodes. The first graph has the cycle a->b->c->a,
 * an edge c->d, and two unconnected items e and f. Grouping tangles and orphans should leave a
 * root graph of three nodes: the tangle group, d itself, and the orphan group. The second graph
 * checks that one plain edge between two ungrouped items keeps weight one in the root graph.
 */
package com.miretra.foundation.grouping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GroupAssemblerTest {

	/**
	 * A minimal HiViewObject, so that graph nodes can be made from a name alone.
	 */
	private static final class Item extends HiViewObject {
		Item(String name) {
			super(name);
		}
	}

	@Test
	void tangledItemsAndOrphansBecomeGroups() {
		HiGraph g = new HiGraph();
		Map<String, NodeKey> n = new HashMap<String, NodeKey>();
		for (String name : new String[] { "a", "b", "c", "d", "e", "f" }) {
			n.put(name, g.addNode(new Item(name)));
		}
		n.get("a").addEdgeTo(n.get("b"));
		n.get("b").addEdgeTo(n.get("c"));
		n.get("c").addEdgeTo(n.get("a"));
		n.get("c").addEdgeTo(n.get("d"));

		// The flags are bit values combined with |, asking for both tangle groups and orphan
		// groups.
		CSGroup root = new GroupAssembler(new GroupingGraph(g, false),
				GroupAssembler.GROUP_TANGLES | GroupAssembler.GROUP_ORPHANS).assemble();

		// the tangle, d, and the orphans e and f
		assertEquals(3, root.getGraph().getNodeCount());
		CSGroup tangle = null;
		CSGroup orphans = null;
		GroupNode d = null;
		// Each root node holds a GroupNode: one carrying an item is the ungrouped d, one whose
		// group has the TANGLE icon is the tangle, and the remaining one is taken as the orphan
		// group.
		for (NodeKey k : root.getGraph().getNodes()) {
			GroupNode node = (GroupNode) k.data;
			if (node.getItem() != null) {
				d = node;
			} else if (CSGroup.TANGLE.equals(node.getGroup().getIconName())) {
				tangle = node.getGroup();
			} else {
				orphans = node.getGroup();
			}
		}
		assertNotNull(tangle);
		assertNotNull(orphans);
		// HiViewResolver resolves the group node back to the original item, whose name is d.
		assertEquals("d", HiViewResolver.resolve(d).getName());
		assertEquals(3, tangle.getGraph().getNodeCount());
		assertEquals(3, tangle.getGraph().getEdgeCount());
		assertEquals(2, orphans.getGraph().getNodeCount());
		// the dependency of c on d now runs from the tangle to d
		assertEquals(1, root.getGraph().getEdgeCount());
	}

	@Test
	void aDependencyBetweenUngroupedItemsIsCountedOnce() {
		HiGraph g = new HiGraph();
		g.addNode(new Item("a")).addEdgeTo(g.addNode(new Item("b")));

		// Only tangles are grouped here, and a->b forms no cycle, so both items stay ungrouped in
		// the root graph.
		CSGroup root = new GroupAssembler(new GroupingGraph(g, false), GroupAssembler.GROUP_TANGLES).assemble();

		int weight = 0;
		for (NodeKey k : root.getGraph().getNodes()) {
			for (Edge e : k.edgeList(0)) {
				weight += e.getWeight();
			}
		}
		// The weights of all root edges sum to 1, so the a->b dependency is neither lost nor
		// counted twice.
		assertEquals(1, weight);
	}
}
