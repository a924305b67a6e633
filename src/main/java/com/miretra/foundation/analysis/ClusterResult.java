/*
 * Gives the component and cycle lists of a Clustering the names groups and tangles. Both fields
 * refer to the clustering's own list objects, so a change made through either one shows in the
 * other.
 */
package com.miretra.foundation.analysis;

import com.miretra.foundation.clustering.Cluster;
import com.miretra.foundation.clustering.Clustering;

import java.util.List;

/**
 * The groups (connected components) and tangles found in the contents of an item.
 */
public class ClusterResult {

	public final List<Cluster> groups;
	public final List<Cluster> tangles;

	public ClusterResult(Clustering clustering) {
		this.groups = clustering.components;
		this.tangles = clustering.cycles;
	}
}
