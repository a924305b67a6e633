/*
 * A one-method callback that lets a graph view pass double-clicks to whatever code shows it.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.hiView.ModelNode;

/**
 * Told when a node of a graph view is double-clicked, with the model node behind it.
 */
public interface GraphDoubleClickHandler {

	void handleDoubleClick(ModelNode node);
}
