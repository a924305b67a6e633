package com.miretra.foundation.hiView;

/**
 * Options for describing an action set in a report.
 */
public interface ReportOptions {
}
