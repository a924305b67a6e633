/*
 * Lists design nodes whose internal graph holds a version edge with an end that itself has
 * matching children, and shows them with a depth column. collectResults walks the tree from the
 * design root, and the inherited hasMatchingChild decides both where to descend and which edge
 * ends count.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.EdgeTypes;
import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.seaview.browser.common.columns.DepthColumn;
import com.miretra.seaview.browser.common.columns.ItemTableModel;

import java.util.ArrayList;
import java.util.List;

public class DesignChangesSeeker extends SnapshotComparisonSeeker {


	@Override
	protected void buildView(ItemTableModel view) {

		view.addColumn(new DepthColumn());
		
		// sort by depth initially
		view.sortBy(true, 1);
	}

	@Override
	protected List collectResults(ModelContext md) {

		ArrayList out = new ArrayList();

		// for each node...
		collectChanged(md.getDesignRoot(), out);

		return out;
	}

	/**
	 * A node is added at most once because the break stops the edge scan at the first qualifying
	 * version edge, yet its children are still visited and can be added as well.
	 */
	private void collectChanged(ModelNode parent, List out) {
		
		// no matching child -- bail out early
		if (!hasMatchingChild(parent))
			return;
		
		// for each edge in this parent...
		EdgeIterator itt = parent.getGraph().edges();
		while (itt.hasNext()) {
			GraphEdge edge = itt.next();

			// version edge?
			if (EdgeTypes.version(edge)) {
				ModelNode from = (ModelNode)edge.from.payload;
				ModelNode to = (ModelNode)edge.to.payload;
				
				if (hasMatchingChild(from) || hasMatchingChild(to)) {
					out.add(parent);
					break;
				}
			}
		}
		
		// recurse into children...
		NodeIterator ni = parent.childIterator();
		while (ni.hasNext())
			collectChanged(ni.next(), out);

	}


}
