/*
 * Writes a deleted, an added and a changed element by matching concrete nodes of the two views on
 * their exact key. Deleted lists nodes of before with no key match in after, and added lists the
 * reverse. Changed lists entities present in both views whose unlinked edge counts differ. Folder
 * labeling is off while writing and is left on afterwards, even on failure.
 */
package com.miretra.foundation.hiView.views;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.FolderLocation;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.View;
import com.miretra.util.xml.XMLPrinter;

import java.util.Iterator;

/**
 * Writes the node and edge-count differences between two views as XML.
 */
public class ViewDifferencer {

	private final View before;
	private final View after;

	public ViewDifferencer(View before, View after) {
		this.before = before;
		this.after = after;
	}

	/**
	 * Writes the nodes deleted, added and changed (by edge count) in after
	 * relative to before.
	 * 
	 * @param pr
	 *            the printer to write to
	 */
	public void writeDiff(XMLPrinter pr) {
		try {
			FolderLocation.labelingEnabled = false;

			pr.startElement("deleted");
			writeMissing(before, after, pr);
			pr.endElement("deleted");

			pr.startElement("added");
			// Passing the views in swapped order reuses writeMissing for the added nodes.
			writeMissing(after, before, pr);
			pr.endElement("added");

			pr.startElement("changed");
			writeEdgeChanges(after, before, pr);
			pr.endElement("changed");

		} finally {
			FolderLocation.labelingEnabled = true;
		}
	}

	private void writeMissing(View a, View b, XMLPrinter pr) {
		Iterator it = a.getNodes().iterator();
		while (it.hasNext()) {
			Node node = (Node) it.next();

			// disregard virtual nodes
			if (!node.isConcrete())
				continue;

			// get the matching node
			Node targetNode = b.findNode(node.getKey(), false);
			if (targetNode == null) {
				pr.startElement("node");
				pr.attribute("key", node);
				pr.attribute("type", node.getTypeName());
				pr.endElement("node");
				continue;
			}

			// A key match with another type name is written with target-type. Because writeMissing
			// runs in both directions, such a node appears under both deleted and added, with the
			// two type names swapped.
			if (!node.getTypeName().equals(targetNode.getTypeName())) {
				pr.startElement("node");
				pr.attribute("key", node);
				pr.attribute("type", node.getTypeName());
				pr.attribute("target-type", targetNode.getTypeName());
				pr.endElement("node");
			}
		}
	}

	private void writeEdgeChanges(View a, View b, XMLPrinter pr) {
		Iterator it = a.getNodes().iterator();
		while (it.hasNext()) {
			Node n1 = (Node) it.next();

			// disregard virtual nodes
			if (!n1.isConcrete())
				continue;

			// get the matching node
			Node n2 = b.findNode(n1.getKey(), false);
			// A key with no match yields null, which fails instanceof, so nodes absent from before
			// are left to the added list.
			if (n1 instanceof EntityNode && n2 instanceof EntityNode) {

				EntityNode e1 = (EntityNode) n1;
				EntityNode e2 = (EntityNode) n2;

				// check edge count
				int fn1 = countUnlinked(e1, 1);
				int fn2 = countUnlinked(e2, 1);
				int fe1 = countUnlinked(e1, 0);
				int fe2 = countUnlinked(e2, 0);

				if (fn1 != fn2) {
					pr.startElement("edge-count-to");
					pr.attribute("key", n1);
					pr.attribute("type", n1.getTypeName());
					// current is the count in after and baseline the count in before, since
					// writeDiff passes after as the first view.
					pr.attribute("current", fn1);
					pr.attribute("baseline", fn2);
					pr.endElement("edge-count-to");
				}
				if (fe1 != fe2) {
					pr.startElement("edge-count-from");
					pr.attribute("key", n1);
					pr.attribute("type", n1.getTypeName());
					pr.attribute("current", fe1);
					pr.attribute("baseline", fe2);
					pr.endElement("edge-count-from");
				}
			}
		}
	}

	private int countUnlinked(EntityNode e, int f) {
		int count = 0;

		for (Edge edge : e.getGraphNode().getEdges(f)) {
			if (e.getView().findLink(edge) == null)
				count++;
		}
		return count;
	}

}
