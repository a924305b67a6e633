/*
 * Receives the model node picked in a graph view.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Told of the model node picked in a graph view.
 */
public interface GraphWindowletListener {

	void setSelectedNode(HiViewObject node);
}
