/*
 * Keeps building and restructuring as separate steps, so callers such as HiViewFactory.build can
 * measure the view between them; createView runs both back to back. build always goes through the
 * root's factory with a progress job named after the root. restructure then works in place on the
 * view's keys: it first replays the stored history, then runs any steps a plan has committed and
 * adds them to that same history.
 */
package com.miretra.foundation.restructuring.engine;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.foundation.restructuring.model.RestructuringSystem;
import com.miretra.foundation.restructuring.plan.RestructurePlan;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.progress.SimpleProgressJob;
import com.miretra.seaview.ModelSettings;

/**
 * The restructuring engine's entry: builds the view of a model under a view root, then, for a
 * root that can be restructured, replays the project's enabled actions on it. Actions whose
 * items are gone are logged and left out.
 */
public final class ViewFactory {

	private ViewFactory() {
	}

	public static HiViewContext createView(XbSettings model, ViewRoot root, ModelSettings settings) {
		// A null settings passes a null system, which restructure returns unchanged.
		return restructure(build(model, root), root, settings != null ? settings.getRestructureSystem() : null);
	}

	/** The view of the model under the root, as the root's factory builds it, unrestructured. */
	public static HiViewContext build(XbSettings model, ViewRoot root) {
		return build(model, null, root);
	}

	/** As build(model, root), reusing the previous view where the root's factory can. */
	public static HiViewContext build(XbSettings model, HiViewContext previous, ViewRoot root) {
		return root.getFactory().create(model, previous, new SimpleProgressJob("Build " + root.getName() + " view", false, true), null);
	}

	/**
	 * Replays the system's actions on the view when the root allows it and they are enabled, then
	 * runs the layout steps its active plan has committed (recording them in its actions).
	 */
	public static HiViewContext restructure(HiViewContext view, ViewRoot root, RestructuringSystem system) {
		// A missing or disabled system, or a root that is not restructurable, returns the view as
		// built. Any committed plan steps then stay pending for a later build.
		if (system == null || !system.isEnabled() || !root.isRestructurable())
			return view;
		OperationHistory history = system.getHistory();
		if (system.hasActions())
			history.apply(view.getKeys(), null, null);
		RestructurePlan plan = system.getActivePlan();
		if (plan != null && plan.hasPending()) {
			try {
				// Once runOn returns, its pending steps are cleared even if some reported errors,
				// so those are only logged and not retried. An exception is logged and the view is
				// still returned.
				String errors = plan.runOn(view.getKeys(), history);
				if (errors != null)
					HeadwayLogger.info("[Warning] Layout steps not applied: " + errors);
			} catch (Exception ex) {
				HeadwayLogger.logStackTrace(ex);
			}
		}
		return view;
	}
}
