package com.miretra.foundation.reports;

/**
 * The XS offenders of a model as a report: what the offenders view shows for a selection.
 */
public interface XsReport {
}
