package app.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a tight tree structure rooted at the first node of the graph.
 * The data calculated in this step is the level assignment, i.e.
 * the layer each node is assigned to, starting from the given levels
 * and edge weights.
 */

class TightTreeBuilder {
	/**
	 * For quickly looking up if a node is in the tree and also for
	 * finding the tight subgraph's edges.
	 */
	private y.d.l[] treeNodes; // node handles

	/**
	 * Nodes of the spanning tree.
	 */
	private y.d.x tree;

	/**
	 * List of modeled nodes and their correct layer offsets.
	 */
	private List sequence;
	private int nodeCount;

	/**
	 * Layer assignment of modeled nodes.
	 */
	private int[] levels;

	/**
	 * Weights for level assignment.
	 */
	private int[] weights;

	/**
	 * Timestamps for temporarily inserted nodes into queue.
	 */
	private int[] stamps;
	private int stamp;

	/**
	 * Nodes waiting to be processed.
	 */
	private y.a.ao queue;

	private static final boolean debug = false;

	public TightTreeBuilder() {
	}

	/**
	 * Build a tight tree structure rooted at the graph's first node and compute level
	 * assignments accordingly.
	 * @return the number of levels used
	 */
	public int computeLevels(y.d.d graph, int[] levels, int[] weights, long stopTime) {

		long start = System.currentTimeMillis();

		// All arrays are indexed by node.e() or edge.o(), so those indices must stay below their
		// array lengths.
		treeNodes = new y.d.l[graph.o()];
		tree = new y.d.x();
		this.levels = levels;
		this.weights = weights;

		stamps = new int[graph.o()];
		stamp = 0;
		queue = new y.a.ao(treeNodes.length);
		sequence = new ArrayList(2 * graph.o());
		nodeCount = 0;

		// init tree
		y.d.y_2 root = graph.h();
		int rootIndex = root.e();
		queue.if_(root);
		treeNodes[rootIndex] = tree.do_(root);

		// grow tree and adjust tree if necessary
		while (!queue.try_() && System.currentTimeMillis() - start < stopTime) {
			growTree();

			// nodeCount counts nodes moved from the tree into the sequence. The cut only needs
			// adjusting while some node is in neither.
			if (tree.size() + nodeCount < graph.o()) {
				adjustTree();
			}
		}

		// correct level assignment and compute spread of level placement.
		int delta = 0;
		// Removed nodes missed every shift applied after their removal. Walking the sequence
		// backwards sums those later offsets. For example, a node removed before offsets -2 and +1
		// ends up shifted by -1.
		for (int i = sequence.size() - 1; i >= 0; i--) {
			Object o = sequence.get(i);
			if (o instanceof Integer) {
				delta += ((Integer) o).intValue();
			} else {
				this.levels[((y.d.y_2) o).e()] += delta;
			}
		}
		// Shift the levels so the smallest becomes 0. For example, levels from -2 to 3 become 0 to
		// 5, and the method returns 6.
		int min = Integer.MAX_VALUE;
		int max = 0;
		for (int i = this.levels.length - 1; i >= 0; i--) {
			min = Math.min(min, this.levels[i]);
			max = Math.max(max, this.levels[i]);
		}
		for (int i = levels.length - 1; i >= 0; i--) {
			levels[i] -= min;
		}

		// clean up
		this.treeNodes = null;
		this.tree = null;
		this.sequence = null;
		this.weights = null;
		this.queue = null;
		this.levels = null;

		return max - min + 1;
	}

	public int computeLevels(y.d.d graph, int[] levels, int[] weights) {
		return computeLevels(graph, levels, weights, Long.MAX_VALUE);
	}

	/**
	 * Adjust the tree if necessary and maintain TightTree
	 * invariant.
	 */
	private void adjustTree() {
		// A fresh stamp keeps marks from earlier calls from blocking insertion into the queue.
		stamp++;
		// search across cut to find edge with minimum slack
		int minSlack = Integer.MAX_VALUE;

		// differentiate between forward and backward edges across the cut
		boolean forward = true;
		for (y.d.l outer = tree.else_(); outer != null; outer = outer.do_()) {
			y.d.y_2 node = (y.d.y_2) outer.a();
			int nodeLevel = levels[node.e()];
			boolean interior = true;
			y.d.y_2 tNode;

			for (y.d.h anEdge = node.d(); anEdge != null; anEdge = anEdge.f()) {
				tNode = anEdge.j();
				if (treeNodes[tNode.e()] == null) { // not yet in the tree
					interior = false;
					// Slack is the level difference beyond the edge weight. Only edges with
					// positive slack are candidates.
					int delta = nodeLevel - levels[tNode.e()] - weights[anEdge.o()];
					// use the edge with minimum slack
					if (delta > 0) {
						if (delta < minSlack) {
							minSlack = delta;
							// A strictly smaller slack restarts the candidate set. The new stamp
							// lets the old candidates be inserted again later.
							queue.if__2();
							stamp++;
							queue.a(tNode);
							stamps[tNode.e()] = stamp;
							forward = true;
						}
						// Ties are collected only in the same direction as the current minimum, so
						// that a single shift makes all of them tight.
						if (forward == true && delta == minSlack && stamps[tNode.e()] < stamp) {
							queue.a(tNode);
							stamps[tNode.e()] = stamp; // make sure we don't insert a node twice
						}
					}
				}
			}
			for (y.d.h anEdge = node.goto_(); anEdge != null; anEdge = anEdge.i()) {
				tNode = anEdge.h();
				if (treeNodes[tNode.e()] == null) { // not yet in the tree
					interior = false;
					int delta = levels[tNode.e()] - nodeLevel - weights[anEdge.o()];
					if (delta > 0) {
						// use the edge with minimum slack
						if (delta < minSlack) {
							minSlack = delta;
							queue.if__2();
							stamp++;
							queue.a(tNode);
							stamps[tNode.e()] = stamp;
							forward = false;
						}
						if (forward == false && delta == minSlack && stamps[tNode.e()] < stamp) {
							queue.a(tNode);
							stamps[tNode.e()] = stamp; // make sure we don't insert a node twice
						}
					}
				}
			}
			// if the current node only connects to tree members then delete it
			// from the tree and append it to the sequence.
			if (interior) {
				// The node leaves the tree here, so it misses the shift below. The final pass
				// makes up the difference.
				sequence.add(node);
				nodeCount++;
				tree.a(treeNodes[node.e()]);
			}
		}
		// adjust level of tree nodes due to minimum slack
		// Pass the offset as an Integer object.
		final int delta = forward ? -minSlack : minSlack;
		sequence.add(new Integer(delta));
		for (y.d.l outer = tree.else_(); outer != null; outer = outer.do_()) {
			levels[((y.d.y_2) outer.a()).e()] += delta;
		}
		// insert the newly found candidate nodes into the tree
		for (int i = queue.new_(); i > 0; i--) {
			y.d.y_2 tNode = (y.d.y_2) queue.int_();
			treeNodes[tNode.e()] = tree.do_(tNode);
			queue.a(tNode); // re-enqueue so the tree grows from this node
		}
	}

	/**
	 * Grow tree as long as possible maintaining the TightTree invariant.
	 */
	private void growTree() {
		while (!queue.try_()) {
			boolean isTree = true;
			y.d.y_2 node = (y.d.y_2) queue.int_();
			int level = levels[node.e()];
			y.d.y_2 tNode;

			for (y.d.h anEdge = node.goto_(); anEdge != null; anEdge = anEdge.i()) {
				tNode = anEdge.h();
				if (treeNodes[tNode.e()] == null) { // not yet in the tree
					// Only an edge whose level difference equals its weight pulls a node into the
					// tree.
					if (levels[tNode.e()] - level - weights[anEdge.o()] != 0) {
						isTree = false;
					} else {
						queue.a(tNode);
						treeNodes[tNode.e()] = tree.do_(tNode);
					}
				}

			}
			for (y.d.h anEdge = node.d(); anEdge != null; anEdge = anEdge.f()) {
				tNode = anEdge.j();
				if (treeNodes[tNode.e()] == null) { // not yet in the tree
					if (level - levels[tNode.e()] - weights[anEdge.o()] != 0) {
						isTree = false;
					} else {
						queue.a(tNode);
						treeNodes[tNode.e()] = tree.do_(tNode);
					}
				}
			}
			// if the current node only connects to tree members then delete it
			// from the tree and append it to the sequence.
			if (isTree) {
				sequence.add(node);
				nodeCount++;
				tree.a(treeNodes[node.e()]);
			}
		}
	}

	/**
	 * Checks that given graph is a tight tree.
	 */
	private void verifyTree(y.d.d graph) {
		for (int i = treeNodes.length - 1; i >= 0; i--) {
			treeNodes[i] = null;
		}
		if (graph.o() - tightSubtreeSize(graph.h()) != 0)
			System.err.println("TightTree Check failed! ");
	}

	/**
	 * Marks visited nodes in treeNodes. The recursion depth can reach the number of nodes.
	 */
	private int tightSubtreeSize(y.d.y_2 node) {
		treeNodes[node.e()] = tree.do_(node);
		int size = 1;

		y.d.z ec = node.byte_();
		y.d.y_2 tNode = null;
		y.d.l h = null;
		for (; ec.do_(); ec.if_()) {
			tNode = ec.f().for_(node);
			h = treeNodes[tNode.e()];
			if (h == null && levels[tNode.e()] - levels[node.e()] - weights[ec.f().o()] == 0) {
				size += tightSubtreeSize(tNode);
			}
		}
		for (ec = node.long_(); ec.do_(); ec.if_()) {
			tNode = ec.f().for_(node);
			h = treeNodes[tNode.e()];
			if (h == null && levels[node.e()] - levels[tNode.e()] - weights[ec.f().o()] == 0) {
				size += tightSubtreeSize(tNode);
			}
		}
		return size;
	}
}
