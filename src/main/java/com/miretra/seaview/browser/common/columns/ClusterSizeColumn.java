/*
 * Column spec that shows a Cluster row's size as an Integer, at most 200 pixels wide, and returns
 * null for any other row.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.clustering.Cluster;
import com.miretra.widgets.tables.ColumnSpec;

/**
 * The column giving the number of items of a group or tangle; rows that are no cluster show a
 * blank cell.
 */
public class ClusterSizeColumn extends ColumnSpec {

	public ClusterSizeColumn() {
		setHeader("Size");
		setValueClass(Integer.class);
		setPreferredWidth(50);
		setMaxWidth(200);
	}

	@Override
	public Object computeValue(Object o) {
		return (o instanceof Cluster) ? Integer.valueOf(((Cluster) o).size()) : null;
	}
}
