/*
 * XS column built from a MetricScope: the scope's metric supplies the values, and the tooltip is
 * "XS: " followed by the scope's string form.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.metrics.MetricScope;

/**
 * The XS of each item under the metric of a scope (the XS looked at over one kind of node), the
 * scope named in the header's tooltip.
 */
public class ScopeXSColumn extends DefaultXSColumn {

	public ScopeXSColumn(MetricScope scope) {
		super(scope.getMetric(), "XS: " + scope);
	}
}
