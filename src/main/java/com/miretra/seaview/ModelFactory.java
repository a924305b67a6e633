/*
 * The base type for recent-projects entries. Each entry is written to the options through
 * toOptionString and rebuilt through fromOptionString, where the prefix selects a file entry or a
 * depot entry. It also holds a comparator that orders model items by a metric value.
 */
package com.miretra.seaview;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.Metrics;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Comparator;

/**
 * Something a model can be opened from, as the recent-projects list holds it: a project file
 * ({@link FileModelFactory}) or a depot of a repository ({@link DepotProxy}). Each is stored in
 * the options as an option string, "file:&lt;path&gt;" or "depot:&lt;repository url&gt;#&lt;depot name&gt;".
 */
public abstract class ModelFactory {

	static final String FILE_PREFIX = "file:";

	static final String DEPOT_PREFIX = "depot:";

	/** The form of this entry in the options, read back by {@link #fromOptionString(String)}. */
	public abstract String toOptionString();

	/** The name shown to the user. */
	public abstract String getDisplayName();

	@Override
	public String toString() {
		return getDisplayName();
	}

	/**
	 * The entry an option string stands for; a string without a known prefix is a project file path.
	 *
	 * @throws IllegalArgumentException when a depot entry holds a malformed repository URL
	 */
	public static ModelFactory fromOptionString(String s) {
		// The depot prefix is checked first, and its remainder is split at the last '#' into the
		// repository URL and the depot name.
		if (s.startsWith(DEPOT_PREFIX)) {
			String rest = s.substring(DEPOT_PREFIX.length());
			int hash = rest.lastIndexOf('#');
			try {
				// Without '#', the whole remainder is the URL and the depot name is null. Unlike
				// the DepotProxy location form, no name is taken from the path.
				return new DepotProxy(new RepositoryProxy(new java.net.URL(hash < 0 ? rest : rest.substring(0, hash))),
						hash < 0 ? null : rest.substring(hash + 1));
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException("Bad repository in " + s, e);
			}
		}
		if (s.startsWith(FILE_PREFIX)) {
			return new FileModelFactory(new File(s.substring(FILE_PREFIX.length())));
		}
		// An entry without either prefix is taken to be a bare file path.
		return new FileModelFactory(new File(s));
	}

	/** Orders items by a metric, the smallest value first; items without a value come first. */
	public static class MetricComparator implements Comparator<HiViewObject> {

		private final Metric metric;

		public MetricComparator(Metric metric) {
			this.metric = metric;
		}

		@Override
		public int compare(HiViewObject a, HiViewObject b) {
			double va = value(a);
			double vb = value(b);
			// Double.compare orders NEGATIVE_INFINITY before every number, so items without a
			// value sort first.
			return Double.compare(va, vb);
		}

		private double value(HiViewObject o) {
			// A null item, a null result from the metric, or a null value all count as "no value".
			Metrics m = o == null ? null : metric.evaluate(o, false, true);
			Number n = m == null ? null : m.getValue();
			// Missing values map to negative infinity, so they sort before any real value.
			return n == null ? Double.NEGATIVE_INFINITY : n.doubleValue();
		}
	}
}
