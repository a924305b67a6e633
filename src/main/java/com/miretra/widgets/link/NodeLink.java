package com.miretra.widgets.link;

import com.miretra.foundation.dependency.ChildIterator;
import com.miretra.foundation.dependency.HiNode;
import com.miretra.foundation.dependency.ViewLink;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;

/**
 * The link between two nodes of a view, as a diagram draws it: it stands for the model edges
 * from the source node or any node below it to the target node or any node below it.
 */
public class NodeLink {

	private final ViewNode source;
	private final ViewNode target;

	public NodeLink(ViewNode source, ViewNode target) {
		this.source = source;
		this.target = target;
	}

	public ViewNode getSource() {
		return source;
	}

	public ViewNode getTarget() {
		return target;
	}

	/** The link with the model edges it stands for. */
	public ViewLink getViewLink() {
		ViewLink link = new ViewLink();
		collect(source, link);
		return link;
	}

	private void collect(ViewNode node, ViewLink link) {
		if (node.isHiNode()) {
			EdgeIterator out = ((HiNode) node).graphNode.edges(0);
			while (out.hasNext()) {
				Edge e = out.next();
				Object end = node.getView().findHiNode(e.target);
				if (end instanceof ViewNode && (end == target || ((ViewNode) end).isDescendantOf(target))) {
					link.addContributor(e);
				}
			}
		}
		ChildIterator children = node.childIterator();
		while (children.hasNext()) {
			collect(children.next(), link);
		}
	}
}
