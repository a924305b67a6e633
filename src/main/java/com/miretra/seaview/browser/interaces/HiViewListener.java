/*
 * Every default method forwards to another name of the same event, and handles lets the call go on
 * only when the listener's class overrides one of the names it checks. A listener that overrides
 * one name therefore gets the event whichever name the caller uses; one that overrides none gets a
 * silent no-op instead of endless recursion between the defaults.
 */
package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.browser.ChangeSet;

/**
 * Told by a regional controller about the view (hiView) of its region: opened, closed, reset,
 * changed in structure, changed in its metrics.
 * <p>
 * Each event goes under more than one name (the windowlets use the "hiView" names, the
 * selector panels the "context" names); the names of one event lead to each other, so a
 * listener implements one name of each event it handles.
 */
public interface HiViewListener {

	default void hiViewOpened(HiViewContext context) {
		if (handles(false, "contextOpened")) {
			contextOpened(context);
		}
	}

	default void contextOpened(HiViewContext context) {
		if (handles(false, "hiViewOpened")) {
			hiViewOpened(context);
		}
	}

	default void hiViewClosed(HiViewContext context) {
		if (handles(false, "contextClosed")) {
			contextClosed(context);
		}
	}

	default void contextClosed(HiViewContext context) {
		if (handles(false, "hiViewClosed")) {
			hiViewClosed(context);
		}
	}

	/** The view was replaced by a rebuilt one. */
	default void hiViewReset(HiViewContext context) {
		// Reset has three names in a ring: e.g. a listener that overrides only hiViewRefreshed,
		// called as hiViewReset, passes this check on hiViewRefreshed and goes on to contextReset,
		// which passes too and calls the override.
		if (handles(false, "contextReset", "hiViewRefreshed")) {
			contextReset(context);
		}
	}

	default void contextReset(HiViewContext context) {
		if (handles(false, "hiViewRefreshed", "hiViewReset")) {
			hiViewRefreshed(context);
		}
	}

	default void hiViewRefreshed(HiViewContext context) {
		if (handles(false, "hiViewReset", "contextReset")) {
			hiViewReset(context);
		}
	}

	/** Items of the view were added, removed or moved. */
	default void structureChanged(HiViewContext context, ChangeSet changes) {
		// Structure and metrics events pass the ChangeSet along, so handles looks up the
		// two-parameter signatures.
		if (handles(true, "contextModified", "hiViewStructureChanged")) {
			contextModified(context, changes);
		}
	}

	default void contextModified(HiViewContext context, ChangeSet changes) {
		if (handles(true, "hiViewStructureChanged", "structureChanged")) {
			hiViewStructureChanged(context, changes);
		}
	}

	default void hiViewStructureChanged(HiViewContext context, ChangeSet changes) {
		if (handles(true, "structureChanged", "contextModified")) {
			structureChanged(context, changes);
		}
	}

	/** The metric values of the view's items changed. */
	default void metricsChanged(HiViewContext context, ChangeSet changes) {
		if (handles(true, "contextChanged", "hiViewChanged")) {
			contextChanged(context, changes);
		}
	}

	default void contextChanged(HiViewContext context, ChangeSet changes) {
		if (handles(true, "hiViewChanged", "metricsChanged")) {
			hiViewChanged(context, changes);
		}
	}

	default void hiViewChanged(HiViewContext context, ChangeSet changes) {
		if (handles(true, "metricsChanged", "contextChanged")) {
			metricsChanged(context, changes);
		}
	}

	/**
	 * A name counts as handled when the lookup finds it declared outside this interface, in the
	 * implementing class, a superclass or a subinterface; names are tried in order, and the first
	 * such name returns true.
	 */
	private boolean handles(boolean withChanges, String... names) {
		Class<?>[] params = withChanges
				? new Class<?>[] { HiViewContext.class, ChangeSet.class }
				: new Class<?>[] { HiViewContext.class };
		for (String name : names) {
			try {
				if (getClass().getMethod(name, params).getDeclaringClass() != HiViewListener.class) {
					return true;
				}
			} catch (NoSuchMethodException e) {
				return false;
			}
		}
		return false;
	}

}
