/*
 * Item-table column that reads each item's value of a metric through MetricsEvaluator and shows
 * it, sortable, with the default locale's number format.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.metrics.MetricsEvaluator;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.NumberFormat;

/**
 * The XS of each item under the project's XS metric (the one named "XS"), as the item holds it
 * once measured.
 */
public class DefaultXSColumn extends HiViewColumn {

	/** The metric whose values the column shows. */
	private final Metric metric;

	public DefaultXSColumn() {
		// The default column builds its metric from the name and uses that name as the tooltip;
		// subclasses pass their own metric and tooltip.
		this(new Metric("XS"), "XS");
	}

	protected DefaultXSColumn(Metric metric, String tooltip) {
		this.metric = metric;
		// The header is "XS" for every subclass; only the metric and the tooltip vary.
		setHeader("XS");
		setTooltipText(tooltip);
		setValueClass(Number.class);
		setPreferredWidth(60);
		setSortable(true);
		setCellRenderer(new NumberCellRenderer(NumberFormat.getInstance()));
	}

	@Override
	public Object valueOf(HiViewObject hvo) {
		return MetricsEvaluator.valueOf(metric, hvo);
	}
}
