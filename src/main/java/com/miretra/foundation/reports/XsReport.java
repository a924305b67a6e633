package com.miretra.foundation.reports;

import com.miretra.foundation.metrics.MetricSource;

/**
 * The XS offenders of a model as a report: what the offenders view shows for a selection. The
 * report gives the XS metric the offenders are measured by.
 */
public interface XsReport extends MetricSource {
}
