/*
 * Logs search progress at each new tenth of the total.
 */
package com.brivimex.api.search;

import com.miretra.logging.HeadwayLogger;

public class ProgressLogger implements ProgressListener {
	long count = 0;
	long lastPercent = 0;

	@Override
	public void onProgress(int total, int completed) {
		// The percent comes from the call count, not from completed. With total=200, call 19 gives
		// 9.5, which rounds to 10 and is logged, while call 20 gives 10 again and is skipped.
		long percent = Math.round(((double)++count) / (double)total * 100);
		if (percent % 10 == 0) {
			if (percent != lastPercent) {
				HeadwayLogger.info("LoggerFindProgressUpdater: Completed ... " + percent + "% [" + completed + " matches found]");
			}
		}
		lastPercent = percent;
	}
}
