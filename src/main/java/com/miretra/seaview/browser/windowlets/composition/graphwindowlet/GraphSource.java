package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.collab.GraphProvider;

/**
 * A windowlet showing the graph of the item selected in its region, in views it hosts (diagram,
 * matrix, message).
 */
public interface GraphSource extends GraphViewHost {

	/** What the graph shown is built from, or null while none is shown. */
	GraphProvider getSelected();
}
