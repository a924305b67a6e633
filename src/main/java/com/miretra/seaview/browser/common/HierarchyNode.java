/*
 * Lets popup code reach the model node behind a hierarchy row without knowing the row's type.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.ModelNode;
import com.miretra.widgets.popup.PopupTarget;

/**
 * A node of a hierarchy view (e.g. a row of the hierarchy tree) as popup menus see it: the model
 * node it shows.
 */
public interface HierarchyNode extends PopupTarget {

	ModelNode getModelNode();
}
