/*
 * Gives the default view hierarchy and a builder of item graphs over it. buildGraph goes down from
 * a level node to its items, adds a node for each, and turns the outgoing edges of each item's
 * entities into weighted edges between items. Ends are mapped to items through the view, and only
 * items below the starting node are kept. The rollup flag chooses an aggregating graph that also
 * merges each dependency into an AggregateEdge.
 */
package com.miretra.seaview;

import com.miretra.foundation.dependency.AbstractGraphBuilder;
import com.miretra.foundation.dependency.AggregateEdge;
import com.miretra.foundation.dependency.RollupBuilder;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewRoot;

/**
 * The view a page context shows its model in: the hierarchy of the language pack's default view
 * and the slicer giving the collaboration graph, the dependencies between its items.
 */
public class ViewModel {

	private final ModelContext languagePack;

	public ViewModel(ModelContext languagePack) {
		this.languagePack = languagePack;
	}

	/** The hierarchy the model is viewed in. */
	public ViewRoot getHierarchy() {
		return languagePack.getDefaultViewRoot();
	}

	/**
	 * A builder of the graph of the items below a node (the topmost model elements that hold no
	 * folder, such as the classes of a package), with the dependencies among them: those of an
	 * item's members count as the item's.
	 */
	public RollupBuilder getCollaborationSlicer() {
		return new ItemGraphBuilder();
	}

	private static final class ItemGraphBuilder implements RollupBuilder {

		private boolean rollup;

		@Override
		public Graph buildGraph(ViewNode level1) {
			Graph g = rollup ? new AbstractGraphBuilder.AggregatingGraph() : new Graph();
			addItems((HiViewObject) level1, (HiViewObject) level1, g);
			return g;
		}

		/**
		 * The descent stops at the first item on each path, so items nested inside an item are
		 * never added on their own.
		 */
		private void addItems(HiViewObject node, HiViewObject top, Graph g) {
			if (isItem(node)) {
				addItem(node, top, g);
				return;
			}
			for (HiViewObject child : node.getChildren()) {
				addItems(child, top, g);
			}
		}

		private void addItem(HiViewObject item, HiViewObject top, Graph g) {
			NodeKey from = g.addNode(item);
			for (EntityNode e : item.getEntities()) {
				NodeKey key = e.getNodeKey();
				if (key == null) {
					continue;
				}
				for (EdgeIterator out = key.getEdges(Edge.OUT); out.hasNext();) {
					Edge dep = out.next();
					// Maps the dependency's target to its item; for example, a method inside class
					// C inside a folder is an item itself, but itemOf climbs on to C.
					HiViewObject end = itemOf(item.getView().find(dep.to));
					// Dependencies inside the item itself, or leading to items outside the level
					// node, are left out.
					if (end == null || end == item || !end.isDescendantOf(top)) {
						continue;
					}
					Edge edge = from.addEdgeTo(g.addNode(end));
					// The weight adds to what the edge already holds, so if addEdgeTo returns an
					// existing edge, the dependencies sum; each one counts at least 1.
					edge.setWeight(edge.getWeight() + Math.max(1, dep.getWeight()));
					// Only the first dependency's type is kept, when the edge has none yet.
					if (edge.getType() == -1) {
						edge.setType(dep.getType());
					}
					if (edge instanceof AggregateEdge) {
						((AggregateEdge) edge).aggregate(dep, false);
					}
				}
			}
		}

		/** An element that holds only elements (a class with its members), not folders. */
		private static boolean isItem(HiViewObject node) {
			if (!node.isEntity()) {
				return false;
			}
			for (HiViewObject child : node.getChildren()) {
				if (!child.isEntity()) {
					return false;
				}
			}
			// An entity with no children counts as an item.
			return true;
		}

		/** The item the node is or belongs to (its topmost item ancestor), or null. */
		private static HiViewObject itemOf(HiViewObject node) {
			while (node != null && !isItem(node)) {
				node = node.getParent();
			}
			// Climbs past nested items, so the outermost item in a chain of items is returned.
			while (node != null && node.getParent() != null && isItem(node.getParent())) {
				node = node.getParent();
			}
			return node;
		}

		@Override
		public void setRollup(boolean rollup) {
			this.rollup = rollup;
		}

		@Override
		public boolean getRollup() {
			return rollup;
		}
	}
}
