/*
 * Makes ranges by name and takes its settings from a JDOM XML element; how names map to ranges is
 * up to each implementation.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.dependency.Range;

import org.jdom.Element;

/**
 * Makes the ranges (measured quantities) a language's metrics are built on, as configured.
 */
public interface MetricFactory {

	Range createRange(String name);

	void configure(Element element);
}
