/*
 * Holds the XS configuration read from one root element: its metric elements become ThresholdRange
 * objects and its configuration elements become MetricConfig objects, each given this list as its
 * owner. Both lists keep document order, and toElement writes the ranges and then the
 * configurations in that same order. The first configuration is the one in use, because getEntry
 * and getXsMetric both read index 0. save needs setOverrideFile to have been called first. The
 * many index getters all return get(i).
 */
package com.miretra.seaview.metrics.config;

import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ProjectLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The XS (excess) configuration of the application, read from conf/xs.xml: the metrics that may
 * count towards excess ("metric" elements) and the named configurations of thresholds
 * ("configuration" elements). Changes are saved to the user's override file.
 */
public class MetricList implements MetricsConfig, MetricsConfiguration {

	private final ProjectLoader depotModel;

	private final ViewRoot[] views;

	private final List<ThresholdRange> ranges = new ArrayList<ThresholdRange>();

	private final List<MetricConfig> configs = new ArrayList<MetricConfig>();

	/**
	 * Null until setOverrideFile is called; save refuses to write while it is null.
	 */
	private File overrideFile;

	public MetricList(ProjectLoader depotModel, ViewRoot[] views, Element root) {
		this.depotModel = depotModel;
		this.views = views;
		for (Element m : root.getChildren("metric")) {
			ranges.add(ThresholdRange.fromElement(m));
		}
		for (Element c : root.getChildren("configuration")) {
			// All ranges are read before the first configuration is built, and each configuration
			// gets this list as its owner.
			configs.add(new MetricConfig(this, c));
		}
	}

	public ProjectLoader getDepotModel() {
		return depotModel;
	}

	public ViewRoot[] getViews() {
		return views;
	}

	public int getRangeCount() {
		return ranges.size();
	}

	public ThresholdRange getRange(int i) {
		return ranges.get(i);
	}

	/** The file {@link #save()} writes to (the user's copy of conf/xs.xml). */
	public void setOverrideFile(File file) {
		this.overrideFile = file;
	}

	public int size() {
		return configs.size();
	}

	public MetricConfig get(int i) {
		return configs.get(i);
	}

	public int getNumConfigs() {
		return size();
	}

	/** Same as {@link #size()}. */
	public int getCount() {
		return size();
	}

	/** Adds a configuration at the end of the list. */
	public void add(MetricConfig config) {
		configs.add(config);
	}

	/** Takes a configuration out of the list; false when it was not in it. */
	public boolean remove(MetricConfig config) {
		// ArrayList.remove(Object) matches by equals and takes out only the first match.
		return configs.remove(config);
	}

	public MetricConfig getConfigAt(int i) {
		return get(i);
	}

	public MetricConfig getConfig(int i) {
		return get(i);
	}

	/** The XS metric of the first configuration (see {@link MetricConfig#getXsMetric()}). */
	public com.miretra.foundation.metrics.MetricsConfiguration getXsMetric() {
		// With no configurations, get(0) throws IndexOutOfBoundsException; getEntry fails the same
		// way.
		return getConfig(0).getXsMetric();
	}

	public MetricConfig getGroup(int i) {
		return get(i);
	}

	public MetricConfig getProfile(int i) {
		return get(i);
	}

	public MetricConfig getConfiguration(int i) {
		return get(i);
	}

	@Override
	public MetricConfig getSet(int i) {
		return get(i);
	}

	/** The configuration of that name, or null. */
	public MetricConfig findConfig(String name) {
		// The scan runs in list order, so with duplicate names the first wins, and a null name
		// never matches.
		for (MetricConfig c : configs) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return null;
	}

	public MetricConfig findConfiguration(String name) {
		return findConfig(name);
	}

	/** The threshold at that index of the configuration in use (the first). */
	@Override
	public com.miretra.foundation.metrics.MetricThreshold getEntry(int index) {
		return get(0).getConfiguration().getEntry(index);
	}

	/** The whole configuration as the root element of conf/xs.xml. */
	public Element toElement() {
		// The constructor does not check the root name and reads the metric and configuration
		// children of any element.
		Element root = new Element("xs-config");
		for (ThresholdRange r : ranges) {
			root.addContent(r.toElement());
		}
		for (MetricConfig c : configs) {
			root.addContent(c.toElement());
		}
		return root;
	}

	/** Writes the configuration to the override file. */
	public void save() throws IOException {
		if (overrideFile == null) {
			throw new IOException("No file to save the XS configuration to");
		}
		File dir = overrideFile.getParentFile();
		// mkdirs is tried only when the parent is not already a directory; a file with no parent
		// part skips this step.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		// FileOutputStream replaces any earlier content. The stream is closed even when output
		// fails, and in that case the log line below is not reached.
		try (OutputStream out = new FileOutputStream(overrideFile)) {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(toElement()), out);
		}
		HeadwayLogger.info("XS configuration saved to " + overrideFile);
	}
}
