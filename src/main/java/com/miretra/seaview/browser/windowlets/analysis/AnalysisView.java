/*
 * Sets what a report part shows: reset clears it, setContext starts a new item, setSlices supplies
 * that item's slices, and setSlice picks one slice or all of them.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.seaview.metrics.analysis.Slice;
import com.miretra.seaview.metrics.analysis.SliceCollection;
import com.miretra.seaview.metrics.analysis.XSContext;

/**
 * A part of the XS report view: told the item analysed, its XS slices, and the slice chosen.
 */
public interface AnalysisView {

	/** Clears what the view shows. */
	void reset();

	/** A new item is analysed; its slices follow. */
	void setContext(XSContext xsContext);

	/**
	 * The slices of the item given to setContext.
	 */
	void setSlices(SliceCollection sliceCollection);

	/** Shows one slice of the collection; null for all of it. */
	void setSlice(SliceCollection sliceCollection, Slice slice);
}
