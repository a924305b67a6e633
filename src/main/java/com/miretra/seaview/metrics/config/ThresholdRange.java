/*
 * Describes one metric the XS configuration knows and the bounds its threshold may take, read from
 * and written back to a metric element. fromElement is the path from XML: missing or unparsable
 * numbers fall back to defaults (min 0, max Integer.MAX_VALUE, recommended equal to min), and the
 * recommended value is clamped into the bounds. toElement writes all five attributes, so reading
 * its output gives the same range.
 */
package com.miretra.seaview.metrics.config;

import org.jdom2.Element;

/**
 * A metric of the XS configuration and the range its threshold may take: a "metric" element of
 * conf/xs.xml with its name, description and the bounds min and max.
 */
public class ThresholdRange {

	/** The name and description of a metric, as the configuration tables show them. */
	public static class MetricInfo {

		private final String name;

		private final String description;

		public MetricInfo(String name, String description) {
			this.name = name;
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final MetricInfo info;

	private final int min;

	private final int max;

	/** The threshold advised for the metric (the "recommended" attribute); the minimum when none is given. */
	private int recommended;

	public ThresholdRange(String name, String description, int min, int max) {
		this.info = new MetricInfo(name, description);
		this.min = min;
		this.max = max;
		// A range built directly recommends its minimum; only fromElement clamps a given
		// recommendation.
		this.recommended = min;
	}

	/** Reads a "metric" element. */
	static ThresholdRange fromElement(Element e) {
		String name = e.getAttributeValue("name");
		// A missing description falls back to the name.
		String description = e.getAttributeValue("description", name);
		ThresholdRange range = new ThresholdRange(name, description, intAttribute(e, "min", 0), intAttribute(e, "max", Integer.MAX_VALUE));
		// Example: min 5, max 10 and recommended "20" give 10; recommended "x" falls back to the
		// minimum, 5.
		range.recommended = range.clamp(intAttribute(e, "recommended", range.min));
		return range;
	}

	static int intAttribute(Element e, String name, int def) {
		String v = e.getAttributeValue(name);
		if (v == null) {
			return def;
		}
		try {
			// Surrounding blanks are allowed, so " 7 " reads as 7.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	Element toElement() {
		Element e = new Element("metric");
		e.setAttribute("name", info.getName());
		e.setAttribute("description", info.getDescription());
		e.setAttribute("min", Integer.toString(min));
		e.setAttribute("max", Integer.toString(max));
		e.setAttribute("recommended", Integer.toString(recommended));
		return e;
	}

	public MetricInfo getMetricInfo() {
		return info;
	}

	public String getName() {
		return info.getName();
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getRecommended() {
		return recommended;
	}

	/** The value brought within the range. */
	public int clamp(int value) {
		// Example with min 5 and max 10: 3 gives 5, 12 gives 10 and 7 stays 7. If min exceeds max,
		// min is always returned.
		return Math.max(min, Math.min(max, value));
	}
}
