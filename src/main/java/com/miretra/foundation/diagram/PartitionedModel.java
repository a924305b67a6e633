/*
 * The contract a partitioner such as DefaultPartitioner works against: it reads the nodes, then
 * calls setPartition for each node it places.
 */
package com.miretra.foundation.diagram;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.List;

/**
 * The nodes of a diagram that a partitioner puts into partitions.
 */
public interface PartitionedModel {

	List<HiViewObject> getNodes();

	/**
	 * Puts the node into the partition standing for the given item.
	 */
	void setPartition(HiViewObject node, HiViewObject partition);
}
