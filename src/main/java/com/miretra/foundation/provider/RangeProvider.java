package com.miretra.foundation.provider;

import com.miretra.foundation.metrics.MetricFactory;

/**
 * Makes the ranges (measured quantities) of a model, as configured.
 */
public interface RangeProvider extends MetricFactory {
}
