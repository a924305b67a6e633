/*
 * Walks a tree of view nodes from a root taken from the target. At each node with children it
 * takes the feedback edges of that node's collaboration graph and wraps each edge in a
 * FeedbackItem, adding it to one shared result. The walk goes into children only when recursive is
 * set. A log line per edge is written only when detailed is set and a log is given.
 */
package com.miretra.foundation.measures;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.hiView.View;
import com.miretra.foundation.hiView.feedback.FeedbackItem;
import com.miretra.foundation.metrics.GraphMeasures;

/**
 * Finds the dependencies fed back against the layering of a model: at each container, the edges
 * of a feedback set of the collaboration graph of its children (see
 * {@link GraphMeasures#feedbackEdges(CollabGraph)}).
 */
public class FeedbackCalculator {

	/**
	 * Off by default, so calculate collects items without writing to the log.
	 */
	private boolean detailed;

	/**
	 * With detail, each feedback dependency is also written to the log.
	 */
	public void setDetailed(boolean detailed) {
		this.detailed = detailed;
	}

	/**
	 * The feedback of the model (a view, a view request or a node and the tree below it).
	 */
	public FeedbackResult calculate(Object target, StringBuffer log, boolean recursive) {
		FeedbackResult result = new FeedbackResult();
		// Other kinds of target, and a request with no context, give null here, which yields an
		// empty result rather than an error.
		HiViewObject root = rootOf(target);
		if (root != null) {
			collect(root, log, recursive, result);
		}
		return result;
	}

	private static HiViewObject rootOf(Object target) {
		if (target instanceof HiViewObject) {
			return (HiViewObject) target;
		}
		if (target instanceof View) {
			return ((View) target).root;
		}
		if (target instanceof ImageRequest && ((ImageRequest) target).getContext() != null) {
			return ((ImageRequest) target).getContext().root;
		}
		return null;
	}

	private void collect(HiViewObject node, StringBuffer log, boolean recursive, FeedbackResult result) {
		if (node.hasChildren()) {
			// A node whose graph is null adds no items, but its children are still visited when
			// recursive.
			CollabGraph g = node.getGraph(true);
			if (g != null) {
				for (Edge e : GraphMeasures.feedbackEdges(g)) {
					result.items.add(new FeedbackItem(e));
					// Each line reads like "parent: a -> b (3)"; the weight is at least 1 because
					// GraphMeasures.weight clamps it.
					if (this.detailed && log != null) {
						log.append(node.getName(true)).append(": ").append(e.from.getName()).append(" -> ")
								.append(e.to.getName()).append(" (").append(GraphMeasures.weight(e)).append(")\n");
					}
				}
			}
			// Only nodes with children are examined at all, so a leaf adds nothing.
			if (recursive) {
				for (HiViewObject child : node.getChildren()) {
					collect(child, log, true, result);
				}
			}
		}
	}
}
