/*
 * Runs as a background task: it evaluates the scope's metric over the root of the view context,
 * then queues a new broadcast of the saved navigation on the Swing event thread. A failure while
 * measuring is logged with its stack trace, and then nothing is broadcast. A null navigation means
 * the values are measured but no view is told.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.metrics.MetricScope;
import com.miretra.foundation.metrics.MetricsEvaluator;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;

import javax.swing.SwingUtilities;

/**
 * Measures the metric of a newly chosen scope over the whole view, off the event thread, then
 * broadcasts the navigation shown at the start again so the views show the new values.
 */
public class ScopeUpdateTask implements Runnable {

	private final RegionalController controller;
	private final MetricScope scope;
	private final HiViewContext context;
	private final BrowserEvent navigation;

	public ScopeUpdateTask(RegionalController controller, MetricScope scope, HiViewContext context, BrowserEvent navigation) {
		this.controller = controller;
		this.scope = scope;
		this.context = context;
		this.navigation = navigation;
	}

	@Override
	public void run() {
		try {
			// only the values are wanted: nothing is marked, so the threshold plays no part
			new MetricsEvaluator(scope.getMetric(), 0).measure(context.getRoot(), true, false);
		} catch (Exception e) {
			HeadwayLogger.logStackTrace(e);
			// Returning here skips the broadcast, so the views keep showing the values they had
			// before.
			return;
		}
		if (navigation != null) {
			// The broadcast is posted with invokeLater because run is meant to execute off the
			// event thread, while the navigation reaches the views.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// as a new proposal, without the scope it was given when first broadcast
					controller.broadcastNavigation(new BrowserEvent(navigation.getSource(), navigation.getFocus(), navigation.getSelection(), null));
				}
			});
		}
	}
}
