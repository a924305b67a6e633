/*
 * Makes a selector for a target node and the remaining name text, used for the holders a builder
 * creates.
 */
package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeSelector;

/**
 * Makes the selectors for the holders a builder creates.
 */
public interface NodeSelectorFactory {

	NodeSelector newSelector(HiViewObject target, String remainder);
}
