package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.HiNode;
import com.miretra.seaview.selection.SourceRequest;

/**
 * Told of the selections whose source may be shown, and of explicit requests to show source.
 */
public interface SourceRequestListener {

	/** The user asked to see the source of the request's selection. */
	void sourceRequested(SourceRequest request);

	/** The selection changed; a visible viewer follows it. */
	void selectionChanged(SourceRequest request);

	/** Show the source of the node, from the given line when nothing better is known. */
	void openSource(SourceRequest request, HiNode node, int defaultStartLine);

	/** The request was superseded before it was served. */
	void requestDiscarded(SourceRequest request);
}
