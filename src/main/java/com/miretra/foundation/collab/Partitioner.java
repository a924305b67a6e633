/*
 * A strategy that assigns partitions to the nodes of a PartitionedModel at one level of the tree.
 * It reports its name, and returns false from partition when it cannot split the model.
 */
package com.miretra.foundation.collab;

import com.miretra.foundation.diagram.PartitionedModel;

/**
 * Splits the nodes of a graph into partitions, so that a large graph can be shown as a few
 * groups.
 */
public interface Partitioner {

	String getName();

	/**
	 * The level of the tree the partitions are taken from; 0 lets the partitioner choose.
	 */
	int getLevel();

	/**
	 * Assigns the partitions; false when the model could not be partitioned.
	 */
	boolean partition(PartitionedModel model);
}
