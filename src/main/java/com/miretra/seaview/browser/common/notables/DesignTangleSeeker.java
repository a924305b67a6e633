/*
 * Lists the design-tangle nodes found by ViolationIssues in a single label column, passing along
 * the project's metric exclusions when they can be read.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.common.columns.ColumnBuilder;
import com.miretra.seaview.browser.common.columns.NodeLabelColumn;
import com.brivimex.api.data.ViolationIssues;

import java.util.List;

public class DesignTangleSeeker extends NotableSeeker {
	
	/**
	 * Nothing else to do here
	 */
	@Override
	protected void setupColumns(ColumnBuilder builder) {
		
		builder.addColumn(new NodeLabelColumn());
		builder.setSorting(true, 1);
		
	}
	
	@Override
	public List<HiViewObject> findNotables(HiViewContext context) {
		
		List excludes = null;
		try {
			// Any failure while reading the exclusions is logged and leaves excludes null, so the
			// search still runs, just without an exclusion list.
			excludes = controller.getModelLoader().getProject().getMetricExclusions();
		} catch (Exception e) {
			HeadwayLogger.warning("findNotables: Failed to get exclude from metrics: " + e.getMessage());
		}
		return ViolationIssues.findNodes(AppFactory.getInstance().getConfiguration(), context, excludes);
		
	}
	
}
