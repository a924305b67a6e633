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
		contextOpened(context);
	}

	default void contextOpened(HiViewContext context) {
		hiViewOpened(context);
	}

	default void hiViewClosed(HiViewContext context) {
		contextClosed(context);
	}

	default void contextClosed(HiViewContext context) {
		hiViewClosed(context);
	}

	/** The view was replaced by a rebuilt one. */
	default void hiViewReset(HiViewContext context) {
		contextReset(context);
	}

	default void contextReset(HiViewContext context) {
		hiViewRefreshed(context);
	}

	default void hiViewRefreshed(HiViewContext context) {
		hiViewReset(context);
	}

	/** Items of the view were added, removed or moved. */
	default void structureChanged(HiViewContext context, ChangeSet changes) {
		contextModified(context, changes);
	}

	default void contextModified(HiViewContext context, ChangeSet changes) {
		hiViewStructureChanged(context, changes);
	}

	default void hiViewStructureChanged(HiViewContext context, ChangeSet changes) {
		structureChanged(context, changes);
	}

	/** The metric values of the view's items changed. */
	default void metricsChanged(HiViewContext context, ChangeSet changes) {
		contextChanged(context, changes);
	}

	default void contextChanged(HiViewContext context, ChangeSet changes) {
		hiViewChanged(context, changes);
	}

	default void hiViewChanged(HiViewContext context, ChangeSet changes) {
		metricsChanged(context, changes);
	}

}
