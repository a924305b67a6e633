/*
 * Column spec that shows a Cluster row's toString as a String and returns null for any other row,
 * so that cell stays blank.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.clustering.Cluster;
import com.miretra.widgets.tables.ColumnSpec;

/**
 * The column naming a group or tangle by the items it holds; rows that are no cluster (the
 * placeholder of an empty list) show a blank cell.
 */
public class ClusterNameColumn extends ColumnSpec {

	public ClusterNameColumn() {
		setHeader("Items");
		setValueClass(String.class);
		setPreferredWidth(300);
	}

	@Override
	public Object computeValue(Object o) {
		return (o instanceof Cluster) ? o.toString() : null;
	}
}
