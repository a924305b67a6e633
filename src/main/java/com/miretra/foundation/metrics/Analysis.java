/*
 * Sums four totals in one array over the containers visited and turns them into two percentages
 * only at the end. Because the totals are summed first, larger containers weigh more in the result
 * rather than each container's share being averaged.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.util.progress.ProgressMonitor;

/**
 * Measures where a view stands on the structure chart. Over the collaboration graphs of its
 * containers: tangled is the share of dependency weight inside tangles; fat is the share of
 * dependencies in excess of the fat threshold (the number of dependencies a container may have
 * among its children).
 */
public class Analysis {

	private final double fatThreshold;
	private boolean enabled = true;

	public Analysis(double fatThreshold) {
		this.fatThreshold = fatThreshold;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The point of the view: over all its containers when full, else over its root only. Null when
	 * the view shows nothing.
	 */
	public MetricPoint measure(ImageRequest view, ProgressMonitor monitor, boolean full) {
		HiViewObject root = view != null && view.getContext() != null ? view.getContext().root : null;
		return root == null ? null : measure(root, full);
	}

	/**
	 * The point of the tree under the root (of the root alone unless full).
	 */
	public MetricPoint measure(HiViewObject root, boolean full) {
		// Slot 0 holds tangled weight, slot 1 total weight, slot 2 edges over the fat threshold,
		// and slot 3 the edge count.
		double[] sums = new double[4];
		add(root, full, sums);
		double tangled = sums[1] > 0 ? 100.0 * sums[0] / sums[1] : 0.0;
		// Example with a threshold of 10: a container with 14 edges adds 4 excess and 14 edges,
		// and one with 6 edges adds 0 and 6, so fat is 100*4/20 = 20%. An empty tree gives 0 for
		// both values instead of dividing by zero.
		double fat = sums[3] > 0 ? 100.0 * sums[2] / sums[3] : 0.0;
		return new MetricPoint(tangled, fat);
	}

	private void add(HiViewObject node, boolean full, double[] sums) {
		if (node.hasChildren()) {
			CollabGraph g = node.getGraph(true);
			if (g != null) {
				sums[0] += GraphMeasures.tangledWeight(g);
				sums[1] += GraphMeasures.totalWeight(g);
				int edges = g.getEdgeCount();
				// Math.max keeps containers under the threshold from cancelling the excess of
				// others; the threshold is a double, so the excess can be fractional.
				sums[2] += Math.max(0, edges - this.fatThreshold);
				sums[3] += edges;
			}
			// Without full only the root's own graph counts; with full every container below is
			// added, and recursion passes true.
			if (full) {
				for (HiViewObject child : node.getChildren()) {
					add(child, true, sums);
				}
			}
		}
	}
}
