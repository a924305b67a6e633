package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.graph.Graph;

import java.util.List;

/**
 * Keeps the inherited matching and pruning, and reports nodes whose graph splits into parts.
 */
public class DesignSplitSeeker extends DesignMixedSeeker {

		@Override
		protected void collectMixed(ModelNode parent, List out) {

			// bail out early on leaf nodes...
			if (!hasMatchingChild(parent))
				return;
			
			// is this node split?
			if (matches(parent)) {
				
				// how many connected components do we get inside this node?
				Graph g = parent.getGraph();
				com.miretra.seaview.browser.components.ComponentAnalysis cds = new com.miretra.seaview.browser.components.ComponentAnalysis(
						g, parent, false, true);
				
				// More than one connected component counts as split; two unconnected groups of
				// nodes give 2.
				if (cds.components.size() > 1)
					out.add(parent);
			}
			
			// recurse into children...
			NodeIterator ni = parent.childIterator();
			while (ni.hasNext())
				collectMixed(ni.next(), out);
		}
		
		}
