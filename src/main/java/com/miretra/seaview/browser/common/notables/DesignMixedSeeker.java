/*
 * Finds design nodes whose internal graph mixes grouping nodes (containers, composites or groups)
 * with plain ones, and lists them with a depth column. collectMixed descends from the design root
 * only through nodes for which hasMatchingChild holds, and matches defines a grouping node for
 * both the descent and the mix test.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.GraphNodeIterator;
import com.miretra.seaview.browser.common.columns.DepthColumn;
import com.miretra.seaview.browser.common.columns.ItemTableModel;

import java.util.ArrayList;
import java.util.List;

public class DesignMixedSeeker extends AbstractSeeker {

	@Override
	protected void buildView(ItemTableModel view) {

		view.addColumn(new DepthColumn());

		// sort by depth initially
		view.sortBy(true, 1);
	}

	@Override
	protected List collectMatches(ModelContext md) {
		List res = new ArrayList();

		collectMixed(md.getDesignRoot(), res);

		return res;
	}

	protected void collectMixed(ModelNode parent, List out) {

		// bail out early on leaf nodes
		if (!hasMatchingChild(parent))
			return;

		// is this node mixed?
		if (matches(parent)) {
			Graph g = parent.getGraph();
			
			// scan contained entities for one that matches and one that doesn't...
			boolean ok = false;
			boolean noOk = false;
			
			GraphNodeIterator it = g.nodes();
			// The scan ends as soon as one grouping and one plain node have been seen; a graph
			// holding one container and one leaf adds the parent.
			while (it.hasNext() && (!ok || !noOk)) {
				GraphNode gn = it.next();
				
				ModelNode n = (ModelNode)gn.payload;
				
				if (!ok && matches(n)) {
					ok = true;
				}
				else if (!noOk && !matches(n)) {
					noOk = true;
				}
			}

			if (noOk && ok)
				out.add(parent);
		}
		
		// recurse into children...
		NodeIterator ni = parent.childIterator();
		while (ni.hasNext())
			collectMixed(ni.next(), out);
	}


	@Override
	protected boolean matches(ModelNode n) {
		return n.isContainer() || (n instanceof com.miretra.foundation.hiView.CompositeNode) || n.isGroup();
	}

	@Override
	protected boolean hasMatchingChild(ModelNode parent) {

		// True only when the node is itself grouping and at least one direct child is too; a
		// grouping node whose children are all plain returns false, which stops the recursion
		// there.
		if (matches(parent)) {
			// does it contain a matching child?
			boolean hasChild = false;
			NodeIterator ni = parent.childIterator();
			while (ni.hasNext()) {
				if (matches(ni.next())) {
					hasChild = true;
					break;
				}
			}
			return hasChild;
		}

		else
			return false;
	}


}
