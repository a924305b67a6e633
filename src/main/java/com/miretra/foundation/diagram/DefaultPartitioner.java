/*
 * Assigns each diagram node to its ancestor at a fixed tree depth or, at level 0, at the
 * shallowest depth that splits the nodes into more than one group. Depths are found by walking
 * parents up to the root every time, so depthOf, ancestorAt and countPartitions each cost time in
 * proportion to depth.
 */
package com.miretra.foundation.diagram;

import com.miretra.foundation.collab.Partitioner;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Partitions the nodes of a diagram by their ancestor at a level of the tree (the root being
 * level 0). At level 0 the partitioner takes the highest level at which the nodes fall into more
 * than one partition.
 */
public class DefaultPartitioner implements Partitioner, Cloneable {

	private int level;

	public DefaultPartitioner(int level) {
		this.level = level;
	}

	@Override
	public String getName() {
		return this.level == 0 ? "Auto-partition" : "Partition at level " + this.level;
	}

	@Override
	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public boolean partition(PartitionedModel model) {
		List<HiViewObject> nodes = model.getNodes();
		int at = this.level;
		// Auto mode tries depths from 1 up to that of the deepest node; e.g. for nodes R/A/x/p and
		// R/A/y/q, depth 1 gives one partition (A) and depth 2 gives two (x and y), so depth 2 is
		// chosen.
		if (at == 0) {
			int deepest = 0;
			for (HiViewObject n : nodes) {
				deepest = Math.max(deepest, depthOf(n));
			}
			for (int l = 1; l <= deepest && at == 0; l++) {
				if (countPartitions(nodes, l) > 1) {
					at = l;
				}
			}
			// If no depth splits the nodes, as with a single node or nodes on one chain of
			// ancestors, nothing is partitioned and false is returned.
			if (at == 0) {
				return false;
			}
		}
		// A node shallower than the chosen depth has no ancestor there and is left without a
		// partition.
		for (HiViewObject n : nodes) {
			HiViewObject p = ancestorAt(n, at);
			if (p != null) {
				model.setPartition(n, p);
			}
		}
		// True only when at least one node got a partition; e.g. false when a fixed level is
		// deeper than every node.
		return countPartitions(nodes, at) > 0;
	}

	private static int countPartitions(List<HiViewObject> nodes, int level) {
		Set<HiViewObject> parts = new HashSet<HiViewObject>();
		for (HiViewObject n : nodes) {
			HiViewObject p = ancestorAt(n, level);
			if (p != null) {
				parts.add(p);
			}
		}
		return parts.size();
	}

	private static int depthOf(HiViewObject node) {
		int depth = 0;
		for (HiViewObject p = node.getParent(); p != null; p = p.getParent()) {
			depth++;
		}
		return depth;
	}

	/**
	 * The ancestor of the node (or the node itself) at the given depth, or null for a node above
	 * it.
	 */
	private static HiViewObject ancestorAt(HiViewObject node, int level) {
		int depth = depthOf(node);
		if (depth < level) {
			return null;
		}
		HiViewObject n = node;
		// Climbs depth minus level parents; e.g. a node at depth 3 asked for level 1 climbs two.
		for (int d = depth; d > level; d--) {
			n = n.getParent();
		}
		return n;
	}

	@Override
	public Object clone() {
		try {
			// The class implements Cloneable, so the catch cannot be reached; the copy is shallow,
			// but the only field is an int.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getName();
	}
}
