/*
 * Search listener that writes each progress report, items searched and matches found, to the debug
 * log.
 */
package com.brivimex.api.search;

import com.miretra.logging.HeadwayLogger;

/**
 * Logs a search's progress at debug level.
 */
public class DefaultSearchListener implements SearchProgressListener {

	@Override
	public void progressChanged(int total, int found) {
		HeadwayLogger.debug("Searching " + total + " items, " + found + " found");
	}
}
