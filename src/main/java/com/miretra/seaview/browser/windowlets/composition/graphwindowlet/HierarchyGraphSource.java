/*
 * Builds a CollabGraph by depth-limited walks over outgoing dependencies that start from the
 * root's entity items. The graph is built lazily and cached. The steps map records the largest
 * remaining step count each item was walked with, which bounds revisits and prevents the same edge
 * weight from being counted twice. Subclasses decide which dependencies are followed and whether
 * there is anything to show.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.collab.GraphProvider;
import com.miretra.foundation.collab.Partitioner;
import com.miretra.foundation.deps.DependencyCounter;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.model.ElementView;

import java.util.HashMap;
import java.util.Map;

/**
 * The graph of what a node of the hierarchy reaches: from the items at and below the root, the
 * outgoing dependencies the subclass follows are walked up to the given number of levels. The
 * dependencies of the root's items are drawn from the root itself; ends inside the root are left
 * out. The graph is built on first call and kept until {@link #clearCache()}.
 */
public abstract class HierarchyGraphSource implements GraphProvider {

	/** The elements and dependencies of the view the graph is built in. */
	protected final ElementView edgeFilter;

	/** The node the graph starts from. */
	protected final ModelNode root;

	/** How many steps are walked from the root. */
	protected final int levels;

	/**
	 * Null until the first getGraph and again after clearCache.
	 */
	private CollabGraph graph;

	/** The most steps each walked item was walked with, by item key. */
	private final Map<Object, Integer> steps = new HashMap<Object, Integer>();

	public HierarchyGraphSource(ElementView edgeFilter, ModelNode root, int levels) {
		this.edgeFilter = edgeFilter;
		this.root = root;
		this.levels = levels;
	}

	/** Whether the walk goes on along the dependency. */
	protected abstract boolean shouldFollow(GraphEdge e);

	/** Whether the root has a graph to show. */
	public abstract boolean hasHierarchy();

	/** What is shown in place of the graph when the root has none. */
	public abstract String getEmptyMessage();

	@Override
	public boolean isAvailable() {
		return hasHierarchy();
	}

	@Override
	public String getUnavailableMessage() {
		return getEmptyMessage();
	}

	@Override
	public CollabGraph getGraph() {
		if (graph == null) {
			graph = new CollabGraph();
			// Walk records from a previous build are dropped, so a rebuild walks every item again.
			steps.clear();
			HiViewObject top = getTarget();
			NodeKey center = graph.addCenterNode(top);
			// The root's own items are linked from the centre node.
			for (EntityNode item : top.getEntities())
				walk(center, item, levels);
		}
		return graph;
	}

	/**
	 * Links from to the ends of the focus's outgoing dependencies that are followed, and walks on
	 * from each end not yet walked with as many steps while steps remain.
	 */
	private void walk(NodeKey from, HiViewObject focus, int remain) {
		if (!focus.isEntity() || remain <= 0)
			return;
		// Only values above 0 are stored, because a walk with no steps left returns before this
		// line.
		Integer done = steps.put(focus.getKey(), remain);
		// An item walked before has already added its dependency counts, so a walk with more steps
		// links again without adding weight.
		boolean linked = done != null && done > 0;
		HiViewObject top = getTarget();
		EdgeIterator it = ((EntityNode) focus).getDependencies().edges(Edge.OUT);
		while (it.hasNext()) {
			Edge edge = it.next();
			if (!shouldFollow(edge))
				continue;
			HiViewObject end = focus.getHiView().findByKey(edge.getEndKey((byte) 1));
			// Dependencies that end inside the root are left out.
			if (end == null || end.isWithin(top))
				continue;
			NodeKey key = graph.findNode(end.getKey());
			boolean reached = key != null;
			if (!reached)
				key = graph.addNode(end);
			Edge link = from.connectTo(key);
			if (!linked)
				link.setWeight(link.getWeight() + new DependencyCounter(focus, end).direction((byte) 0).count());
			Integer left = steps.get(end.getKey());
			// Walks on only when the end was never walked or was walked with fewer steps. For
			// example, with levels 2, A is walked with 2 and its end B with 1; on the edge B->A,
			// A's recorded 2 is not below 0, so A is not walked again.
			if (left == null || left < remain - 1)
				walk(key, end, remain - 1);
		}
	}

	/** The root, as the model item the graph is centred on. */
	@Override
	public HiViewObject getTarget() {
		// The root passed in must be a HiViewObject, or this cast throws a ClassCastException.
		return (HiViewObject) root;
	}

	/** -1: the size is known only once the graph is built. */
	@Override
	public int getSizeEstimate() {
		return -1;
	}

	@Override
	public void clearCache() {
		// The next getGraph builds the graph again.
		graph = null;
	}

	/** The graph is not partitioned. */
	@Override
	public Partitioner getPartitioner() {
		return null;
	}
}
