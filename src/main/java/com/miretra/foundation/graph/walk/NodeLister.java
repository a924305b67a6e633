package com.miretra.foundation.graph.walk;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the graph nodes that model nodes stand for.
 */
public class NodeLister {

	private final List<NodeKey> nodes = new ArrayList<NodeKey>();

	/** Lists the graph nodes of the entities at and below the given model nodes, each once. */
	public NodeLister(List<? extends HiViewObject> roots) {
		Set<NodeKey> seen = new HashSet<NodeKey>();
		for (HiViewObject root : roots) {
			for (EntityNode e : root.getEntities()) {
				NodeKey key = e.getNodeKey();
				if (key != null && seen.add(key)) {
					nodes.add(key);
				}
			}
		}
	}

	public List<NodeKey> getNodes() {
		return nodes;
	}
}
