/*
 * Collects, for a pair of view nodes, the outgoing model edges that run from the source's entities
 * to the target or anything beneath it, and returns them as contributors of a fresh ViewLink built
 * on each call.
 */
package com.miretra.widgets.link;

import com.miretra.foundation.dependency.ViewLink;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * The link between two nodes of a view, as a diagram draws it: it stands for the model edges
 * from the elements at or below the source node to those at or below the target node.
 */
public class NodeLink {

	private final ViewNode source;
	private final ViewNode target;

	public NodeLink(ViewNode source, ViewNode target) {
		this.source = source;
		this.target = target;
	}

	/** The link with the model edges it stands for. */
	public ViewLink getViewLink() {
		ViewLink link = new ViewLink();
		// Any other kind of source gives a link with no contributors.
		if (source instanceof HiViewObject) {
			HiViewObject from = (HiViewObject) source;
			for (EntityNode e : from.getEntities()) {
				NodeKey key = e.getNodeKey();
				if (key == null) {
					continue;
				}
				for (EdgeIterator out = key.getEdges(Edge.OUT); out.hasNext();) {
					Edge dep = out.next();
					// Edges whose end the source's view cannot find give null and are dropped.
					HiViewObject end = from.getView().find(dep.to);
					if (end != null && (end == target || end.isDescendantOf(target))) {
						link.addContributor(dep);
					}
				}
			}
		}
		return link;
	}
}
