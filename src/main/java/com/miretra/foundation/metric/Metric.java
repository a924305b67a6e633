package com.miretra.foundation.metric;

import com.miretra.foundation.dependency.Range;

/**
 * A metric measured on the dependencies of view nodes: a range whose values each node holds
 * (totals, entry counts, offender shares).
 */
public interface Metric extends Range {
}
