/*
 * Holds one MetricEntry per ThresholdRange of a MetricList, in the list's order. Each entry is
 * created disabled, at the range minimum and in red, and is then overwritten from XML, another
 * configuration or the editor. Entries are matched by range name both when reading XML and when
 * copying, so configurations of different lists share only the metrics they both name. The XS
 * metric is rebuilt on every call from the enabled entries: getMetricSet makes the thresholds,
 * getConfiguration and its aliases wrap them, and toElement writes the entries back as XML.
 */
package com.miretra.seaview.metrics.config;

import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.MetricDef;
import com.miretra.foundation.hiView.views.ScopeRegistry;
import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.foundation.metrics.MetricsConfiguration;
import com.miretra.foundation.metrics.ThresholdSet;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * One named XS configuration: for each metric of its {@link MetricList}, whether it counts
 * towards excess, the threshold above which an item is an offender, and the colour it is shown
 * in. A "configuration" element of conf/xs.xml holds one, with an "entry" per metric.
 */
public class MetricConfig implements XsConfiguration {

	/** The setting of one metric in a configuration. */
	public class MetricEntry {

		private final ThresholdRange range;

		private boolean enabled;

		private int threshold;

		private Color color;

		/**
		 * Set only for entries read with fixed="true", holding the threshold read then.
		 */
		private Integer fixedValue;

		MetricEntry(ThresholdRange range) {
			this.range = range;
			this.enabled = false;
			this.threshold = range.getMin();
			this.color = Color.RED;
		}

		public ThresholdRange getRange() {
			return range;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int getThreshold() {
			// A fixed value wins over the stored threshold: an entry fixed at 10 still returns 10
			// after setThreshold(20).
			return fixedValue != null ? fixedValue.intValue() : threshold;
		}

		/** Sets the threshold, brought within the metric's range. */
		public void setThreshold(int threshold) {
			// Out-of-range values go through range.clamp; a fixed value is not affected.
			this.threshold = range.clamp(threshold);
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}

		/** The threshold when the configuration fixes it (the user may not edit it), else null. */
		public Object getFixedValue() {
			return fixedValue;
		}

		/**
		 * Copies the fields directly, bypassing clamp, so a threshold from an entry of another
		 * list's range is kept as it was.
		 */
		void copyFrom(MetricEntry other) {
			enabled = other.enabled;
			threshold = other.threshold;
			color = other.color;
			fixedValue = other.fixedValue;
		}

		@Override
		public String toString() {
			return range.getName();
		}
	}

	private String name;

	private final List<MetricEntry> entries = new ArrayList<MetricEntry>();

	/** An unnamed configuration of the list's metrics, none of them enabled. */
	public MetricConfig(MetricList metrics) {
		this.name = "";
		// One entry per range, in the list's order; the set of entries stays fixed for the life of
		// the configuration.
		for (int i = 0; i < metrics.getRangeCount(); i++) {
			entries.add(new MetricEntry(metrics.getRange(i)));
		}
	}

	/** Reads a "configuration" element; metrics it does not name stay disabled. */
	MetricConfig(MetricList metrics, Element e) {
		this(metrics);
		// A missing name becomes "".
		this.name = e.getAttributeValue("name", "");
		for (Element child : e.getChildren("entry")) {
			MetricEntry entry = findEntry(child.getAttributeValue("metric"));
			// Entries that name a metric the list lacks, or name none, are skipped.
			if (entry == null) {
				continue;
			}
			// Only an explicit "false", in any case, disables the entry; a missing or any other
			// value enables it.
			entry.enabled = !"false".equalsIgnoreCase(child.getAttributeValue("enabled"));
			// A missing threshold defaults to the range minimum, and the value is then clamped.
			entry.setThreshold(ThresholdRange.intAttribute(child, "threshold", entry.range.getMin()));
			String c = child.getAttributeValue("color");
			if (c != null) {
				try {
					// Color.decode reads forms such as "#ff0000" or "0xff0000" once surrounding
					// spaces are trimmed.
					entry.color = Color.decode(c.trim());
				} catch (NumberFormatException ex) {
					// an unreadable colour keeps the default
				}
			}
			if ("true".equalsIgnoreCase(child.getAttributeValue("fixed"))) {
				// Freezes the threshold just read, after clamping, so later edits do not change
				// what getThreshold returns.
				entry.fixedValue = Integer.valueOf(entry.threshold);
			}
		}
	}

	private MetricEntry findEntry(String metric) {
		for (MetricEntry entry : entries) {
			// An exact, case-sensitive name match, where the first match wins.
			if (entry.range.getName().equals(metric)) {
				return entry;
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The tool bar the configuration editors of the window put their tools on. */
	private static javax.swing.JToolBar toolbar;

	/** Installs the tool bar the configuration editors of the window put their tools on. */
	public static void install(javax.swing.JToolBar bar) {
		// Static, so one call sets the tool bar for every configuration and a later call replaces
		// it.
		toolbar = bar;
	}

	public int getEntryCount() {
		return entries.size();
	}

	public MetricEntry getEntry(int i) {
		return entries.get(i);
	}

	/** Takes over the name and the settings of every metric of another configuration. */
	public void copyFrom(MetricConfig other) {
		// The name is taken over too; a caller wanting another name sets it afterwards, as
		// ConfigSet's save does.
		this.name = other.name;
		for (MetricEntry entry : entries) {
			MetricEntry o = other.findEntry(entry.range.getName());
			// Entries the other configuration has no match for keep their own settings.
			if (o != null) {
				entry.copyFrom(o);
			}
		}
	}

	public String getLabel() {
		return name;
	}

	/**
	 * The metrics of a model's nodes with the thresholds of the enabled metrics. A metric is the
	 * one the set defines under its name (computed on the nodes), else one whose values the nodes
	 * hold already.
	 */
	public MetricSet getMetricSet() {
		// A new MetricSet with a fresh ScopeRegistry on every call; the override adds thresholds
		// only for the enabled entries, in entry order.
		return new MetricSet(new ScopeRegistry()) {
			@Override
			protected void defineThresholds(ThresholdSet thresholds) {
				for (MetricEntry entry : entries) {
					if (entry.isEnabled()) {
						MetricDef def = getMetric(entry.range.getName());
						// The set's own definition of that name is used if there is one; otherwise
						// a plain Metric of the same name is used.
						Metric metric = def != null ? def : new Metric(entry.range.getName());
						thresholds.add(new MetricThreshold(metric, entry.getThreshold()));
					}
				}
			}
		};
	}

	/** Same as {@link #getMetricSet()}. */
	public MetricSet toMetricSet() {
		return getMetricSet();
	}

	/** The thresholds of the enabled metrics, as the metrics engine takes them. */
	public MetricsConfiguration getConfiguration() {
		MetricSet set = getMetricSet();
		List<MetricThreshold> thresholds = new ArrayList<MetricThreshold>();
		// The set's thresholds are copied in index order into a MetricsConfiguration named after
		// this configuration.
		for (int i = 0; i < set.size(); i++) {
			thresholds.add(set.get(i));
		}
		return new MetricsConfiguration(name, thresholds);
	}

	/**
	 * The XS of this configuration: the sum of the excesses over its thresholds; as a range, the
	 * total of a node is its XS.
	 */
	@Override
	public com.miretra.foundation.metrics.XsMetric getMetric() {
		// getMetric, getXsMetric and getThresholds each build a new MetricsConfiguration on every
		// call, so two calls give different objects, each reflecting the entries at that moment.
		return getConfiguration();
	}

	public MetricsConfiguration getXsMetric() {
		return getConfiguration();
	}

	/** The XS metric whose excess the summary report's thresholds are set on. */
	public MetricsConfiguration getThresholds() {
		return getConfiguration();
	}

	/** The "configuration" element of conf/xs.xml. */
	public Element toElement() {
		Element e = new Element("configuration");
		e.setAttribute("name", name);
		for (MetricEntry entry : entries) {
			Element x = new Element("entry");
			x.setAttribute("metric", entry.range.getName());
			// Written through getThreshold, so a fixed entry writes its fixed value, and reading
			// it back with fixed="true" restores it.
			x.setAttribute("threshold", Integer.toString(entry.getThreshold()));
			// Written as "true" or "false", which the reader turns back into the same state, since
			// it disables only on "false".
			x.setAttribute("enabled", Boolean.toString(entry.enabled));
			// The low 24 bits as six hex digits, with alpha dropped; Color.RED gives "#ff0000",
			// which Color.decode reads back.
			x.setAttribute("color", String.format("#%06x", entry.color.getRGB() & 0xffffff));
			if (entry.fixedValue != null) {
				x.setAttribute("fixed", "true");
			}
			e.addContent(x);
		}
		return e;
	}

	@Override
	public String toString() {
		return name;
	}
}
