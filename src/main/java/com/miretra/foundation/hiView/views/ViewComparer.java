/*
 * Matches each concrete node of one view against the other by container, name and type under a
 * caller-given rule, and does so in both directions. It logs a line for each node that is missing,
 * has another type name, is not an entity on the other side, or has a different count of unlinked
 * edges in either direction. The difference count lives in a field that compare resets, so one
 * instance can run several comparisons, each closed by a summary line.
 */
package com.miretra.foundation.hiView.views;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.FolderLocation;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.NodeMoniker;
import com.miretra.foundation.hiView.View;
import com.miretra.logging.HeadwayLogger;

import java.util.Iterator;

/**
 * Compares two views node by node and logs the differences found.
 */
public class ViewComparer {

	private final View first;
	private final View second;
	private int differences = 0;

	public ViewComparer(View first, View second) {
		this.first = first;
		this.second = second;
	}

	public void compare(int rule) {
		try {
			// Folder labeling is off for the whole comparison, and the finally block sets it to
			// true even when a check throws.
			FolderLocation.labelingEnabled = false;

			differences = 0;
			int n1 = checkNodes(first, second, "Node1", rule);
			int n2 = checkNodes(second, first, "Node2", rule);

			if (differences == 0) {
				// With zero differences, every node found a match, yet the views can still hold
				// different numbers of concrete nodes.
				if (n1 == n2)
					HeadwayLogger.info("[End] No (zero) differences found (" + n1 + "/" + n2 + " nodes)");
				else
					HeadwayLogger.info("[End] Node count mismatch between views (" + n1 + "/" + n2 + " nodes)");
			} else {
				HeadwayLogger.info("[End] " + differences + " differences found (" + n1 + "/" + n2 + " nodes)");
			}

		} finally {
			FolderLocation.labelingEnabled = true;
		}
	}

	/**
	 * Returns the number of concrete nodes in view, each looked up in other.
	 */
	private int checkNodes(View view, View other, String level, int rule) {
		int nextNodeCount = 0;

		Iterator it = view.getNodes().iterator();
		while (it.hasNext()) {
			Node node = (Node) it.next();

			// disregard virtual nodes
			if (!node.isConcrete())
				continue;
			nextNodeCount++;

			// find
			NodeMoniker moniker = new NodeMoniker(node);

			// get the matching node
			Node found = other.findMatching(moniker.container, moniker.name, moniker.type, rule,
					false);

			if (found == null) {
				HeadwayLogger.info(level + " not found: " + node + " (" + node.getTypeName() + ")");
				differences++;
				continue;
			}

			// check the type
			if (!node.getTypeName().equals(found.getTypeName())) {
				HeadwayLogger.info(level + " found but has type mismatch: " + node + " (" + node.getTypeName() + ")");
				differences++;
				continue;
			}

			if (node instanceof EntityNode) {
				if (!(found instanceof EntityNode)) {
					HeadwayLogger.info(level + " entity found, but not as an entity: " + node + " ("
							+ node.getTypeName() + ")");
					differences++;
					continue;
				}

				// Both edge-direction checks below always run, direction 1 reported as "To" and 0
				// as "From", so one entity can add two differences.
				EntityNode e1 = (EntityNode) node;
				EntityNode e2 = (EntityNode) found;

				// check edge count
				if (countUnlinked(e1, 1) != countUnlinked(e2, 1)) {
					HeadwayLogger.info("To edges in " + level + " mismatches edges: " + node + " ("
							+ node.getTypeName() + ")");
					differences++;
				}
				if (countUnlinked(e1, 0) != countUnlinked(e2, 0)) {
					HeadwayLogger.info("From edges in " + level + " mismatches edges: " + node + " ("
							+ node.getTypeName() + ")");
					differences++;
				}
			}
		}

		return nextNodeCount;
	}

	private int countUnlinked(EntityNode e, int f) {
		int count = 0;

		for (Edge edge : e.getGraphNode().getEdges(f)) {
			// Only edges with no link in the entity's own view are counted, so the two sides are
			// counted against different views.
			if (e.getView().findLink(edge) == null)
				count++;
		}
		return count;
	}

}
