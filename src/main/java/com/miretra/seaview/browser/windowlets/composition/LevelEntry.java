/*
 * A plain data row. The level is fixed when the row is built, while content and metrics are public
 * fields that subclasses set when they compute.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.seaview.browser.slices.LevelInfo;

/**
 * A row of the level table: the level number (0 for the items, counting up through the
 * containers above them), what the level holds, and its measures once computed.
 */
public class LevelEntry {

	public final int level;

	public LevelInfo content;

	/** Null until computed. */
	public Metrics metrics;

	public LevelEntry(int level, LevelInfo content) {
		this.level = level;
		this.content = content;
	}

	/** The measures of a level. */
	public static class Metrics {

		/** The share of the items connected to another one (1 when there are no orphans). */
		public final double cohesion;

		/** The share of the items in a cycle (0 when there are none). */
		public final double tangledness;

		/**
		 * Both values are copied once here, so a Metrics object does not follow later changes to
		 * its LevelInfo.
		 */
		public Metrics(LevelInfo level) {
			this.cohesion = level.getCohesion();
			this.tangledness = level.getTangledness();
		}
	}
}
