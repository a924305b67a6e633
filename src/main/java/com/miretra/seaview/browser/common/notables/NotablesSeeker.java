/*
 * Contract of a notables seeker: configure it from an XML element and the controller, call refresh
 * or refreshLayered to fill the column set, read the results and the count, and call release to
 * forget them. The default methods map the names other callers use (title, tooltip, summary,
 * status, table model, seek, reset, clearCache) onto these core methods, so an implementation only
 * supplies the abstract ones.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.runtime.LayeringManager;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.columns.ColumnSet;

import org.jdom2.Element;

/**
 * Finds the notable items of a view (tangles, violations, unused items...) and holds them in a
 * table of columns. Configured from an XML element; the results stay until released.
 * <p>
 * The windowlets ask for some answers under other names (title, summary, ...); those lead to
 * the main ones.
 */
public interface NotablesSeeker {

	public void configure(Element config, BrowserController controller);

	public String getName();

	public String getDescription();

	public String getHelp();

	/** The result table: its columns and the items found by the last refresh. */
	public ColumnSet getColumnSet();

	/** Seeks the view's notable items, unless they were found for this view already. */
	public void refresh(HiViewContext view);

	/** As {@link #refresh(HiViewContext)}, restricting the items by the layering when one is given. */
	public void refreshLayered(HiViewContext view, LayeringManager layeringManager);

	/** Forgets the items found and the view they were found in. */
	public void release();

	/** The number of items found, e.g. "(12)". */
	public String getCountText();

	/** Whether items have been sought for a view since the last release. */
	public boolean isLoaded();

	default String getTitle() {
		return getName();
	}

	default String getTooltip() {
		return getDescription();
	}

	default String getSummary() {
		return getCountText();
	}

	default boolean hasResults() {
		return isLoaded();
	}

	default void clearCache() {
		// clearCache and reset both discard everything through release, including the view, so the
		// next refresh seeks again.
		release();
	}

	default void reset() {
		release();
	}

	/** The result table, as the notables windowlets show it. */
	default com.miretra.seaview.browser.common.columns.EntityTableModel getTableModel() {
		// ColumnSet extends EntityTableModel, so this is the same table object as getColumnSet
		// returns.
		return getColumnSet();
	}

	/** Whether the items have been sought (and the table holds them). */
	default boolean isComplete() {
		return isLoaded();
	}

	/** What the last seek found, e.g. "(12)". */
	default String getStatus() {
		return getCountText();
	}

	/** Seeks the view's notable items, restricted by the layering when one is given. */
	default void seek(HiViewContext view, LayeringManager layering) {
		// A null layering manager is passed through to refreshLayered, which then does not
		// restrict the items.
		refreshLayered(view, layering);
	}

}
